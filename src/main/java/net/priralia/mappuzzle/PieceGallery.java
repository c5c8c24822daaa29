package net.priralia.mappuzzle;

import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;

import java.util.Vector;

import net.priralia.android.ui.Dimension;

/**
 * The row of pieces not yet on the map. A tap on a piece takes it out of the row and puts it on
 * the map, centred in the map view.
 */
public class PieceGallery extends Gallery
{
	/**
	 * Shared by every PuzzlePieceView; its filter lifts each channel by the gallery piece colour.
	 */
	public static Paint gGalleryPiecePaint = new Paint();

	private MapView mMapView;
	private Vector<PuzzlePiece> mPieceSet;
	private Vector<PuzzlePiece> mPieces;
	private BaseAdapter mAdapter;

	public PieceGallery(MapActivity activity, MapView mapView, Vector<PuzzlePiece> pieces, int galleryPieceColor)
	{
		super(activity);
		mMapView = mapView;
		mPieceSet = pieces;
		mPieces = new Vector<PuzzlePiece>(pieces);
		gGalleryPiecePaint.setColorFilter(new ColorMatrixColorFilter(PuzzlePiece.getGalleryMatrixFromRGB(
				Color.red(galleryPieceColor), Color.green(galleryPieceColor), Color.blue(galleryPieceColor))));

		mAdapter = new BaseAdapter()
		{
			public int getCount()
			{
				return mPieces.size();
			}

			public Object getItem(int position)
			{
				return mPieces.get(position);
			}

			public long getItemId(int position)
			{
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent)
			{
				PuzzlePieceView view = new PuzzlePieceView(getContext(), mPieces.get(position));
				view.setLayoutParams(new Gallery.LayoutParams(MapActivity.gScaledGalleryWidth, MapActivity.gScaledGalleryHeight));
				return view;
			}
		};
		setAdapter(mAdapter);
		setSpacing(0);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				PuzzlePiece piece = mPieces.remove(position);
				mAdapter.notifyDataSetChanged();
				mMapView.getMapPanel().addPiece(piece, new Dimension(mMapView.getWidth(), mMapView.getHeight()));
				mMapView.invalidate();
			}
		});
	}

	/**
	 * A null piece, or one not in the row, changes nothing.
	 */
	public void removePiece(PuzzlePiece piece)
	{
		if (mPieces.remove(piece))
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	public PuzzlePiece getFirstPieceInList()
	{
		return mPieces.isEmpty() ? null : takePiece(mPieces.get(0));
	}

	/**
	 * The first piece whose town name matches, ignoring case, is taken out of the row.
	 */
	public PuzzlePiece getPieceByName(String name)
	{
		for (PuzzlePiece piece : mPieces)
		{
			if (piece.getTownName().equalsIgnoreCase(name))
			{
				return takePiece(piece);
			}
		}
		return null;
	}

	private PuzzlePiece takePiece(PuzzlePiece piece)
	{
		removePiece(piece);
		return piece;
	}

	/**
	 * Every piece of the set is back in the row, in the set's order.
	 */
	public void resetAll()
	{
		mPieces = new Vector<PuzzlePiece>(mPieceSet);
		mAdapter.notifyDataSetChanged();
	}
}
