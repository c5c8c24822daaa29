package net.priralia.mappuzzle;

import android.graphics.Color;
import android.graphics.Point;

/**
 * The launcher: a map puzzle of made-up towns, with ads from the stand-in SDK.
 */
public class MapPuzzleActivity extends MapActivity
{
	@Override
	protected String getGameName()
	{
		return "MapPuzzle";
	}

	@Override
	public int getGalleryColor()
	{
		return Color.parseColor("#2e4a62");
	}

	@Override
	public int getGalleryPieceColor()
	{
		return Color.parseColor("#303030");
	}

	@Override
	public int getPreferredBackgroundColor()
	{
		return Color.parseColor("#101820");
	}

	/**
	 * All art is drawn at scale 1, in the assets' root folder.
	 */
	@Override
	public float getScaleForResolution()
	{
		return 1;
	}

	@Override
	public Point getInitialOffset()
	{
		return new Point(0, 0);
	}

	@Override
	public int getLockId()
	{
		return R.raw.lock;
	}

	@Override
	public int getPieceResourceId()
	{
		return R.raw.pieces;
	}

	@Override
	public String getAdmobBannerPublisherId()
	{
		return "ca-app-pub-0000000000000000/0000000000";
	}

	@Override
	public String getInterstitialPublisherId()
	{
		return "ca-app-pub-0000000000000000/0000000001";
	}

	@Override
	public boolean hasBannerAds()
	{
		return true;
	}

	@Override
	public boolean hasInterstitials()
	{
		return true;
	}
}
