/*
 * Provides a lightweight component tree drawn onto a single Android Canvas. Each Component keeps a
 * location in its parent's coordinates, a size, colours, enabled and visible flags, and an ordered
 * list of children with back links to their parent. Drawing walks the children in add order,
 * translating the canvas to each child's location, so later children paint on top. Touch handling
 * walks the children in reverse so the topmost child gets the event first, and passes each child
 * an event translated into that child's own coordinates. Changes call invalidate, which climbs the
 * parent links toward the root.
 */
package net.priralia.android.ui;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.Vector;

public class Component {
  private Component mParent;
  protected Point mLocation = new Point(0, 0);
  private boolean mEnabled = true;
  private boolean mVisible = true;
  private int mBackgroundColor = Color.BLACK;
  private int mForegroundColor = Color.WHITE;
  /**
   * The list order is the paint order, and reversed, it is the order used for touch hit-testing.
   */
  protected Vector<Component> mComponents = new Vector();
  private Dimension mSize = new Dimension(0, 0);
  /**
   * These offsets are added to incoming touch coordinates in onTouchEvent. They are left at zero
   * here, so they only take effect if a subclass sets them.
   */
  protected int xOffset = 0;
  protected int yOffset = 0;
  
  public int getComponentCount() {
    return mComponents == null ? 0 : mComponents.size();
  }
  
  /**
   * Throws if i is outside the range 0 to getComponentCount() - 1.
   */
  public Component getComponent(int i) {
    return mComponents.get(i);
  }

  public Component() {
    mLocation = new Point(0, 0);
  }

  public void setVisible(boolean pVisible) {
    mVisible = pVisible;
    invalidate();
  }
  
  /**
   * Only siblings, meaning components with the same non-null parent, can intersect, since bounds
   * are in parent coordinates. Rect.intersect changes aBounds, but that is a fresh rectangle from
   * getBounds.
   */
  public static boolean componentsIntersect(Component componentA, Component componentB) {
    boolean intersect = false;
    if (componentA.getParent() != null && componentB.getParent() != null && componentA.getParent() == componentB.getParent()) {
      Rect aBounds = componentA.getBounds();
      Rect bBounds = componentB.getBounds();
      intersect = aBounds.intersect(bBounds);
    }
    else
      intersect = false;
    
    return intersect;
  }
  
  public boolean isVisible() {
    return mVisible;
  }

  public void setParent(Component parent) {
    mParent = parent;
  }

  public Component getParent() {
    return mParent;
  }
  
  public void setBackground(int bgColor) {
    mBackgroundColor = bgColor;
    invalidate();
  }

  public int getBackground() {
    return mBackgroundColor;
  }

  public void setForeground(int fgColor) {
    mForegroundColor = fgColor;
    invalidate();
  }

  public int getForeground() {
    return mForegroundColor;
  }

  /**
   * The result is in the parent's coordinates. For example, location (30, 10) with size 20 by 40
   * gives the rectangle (30, 10, 50, 50).
   */
  public Rect getBounds() {
    int x = getLocation().x;
    int y = getLocation().y;
    int right = getLocation().x + getWidth();
    int bottom = getLocation().y + getHeight();
    return new Rect(x, y, right, bottom);
  }

  public void invalidate() {
    // Only the parent is told. The base invalidate(Rect) passes it on to its own parent, so a
    // change at any depth reaches the root, which repaints.
    if (mParent != null)
      mParent.invalidate(getBounds());
  }

  /**
   * The dirty rectangle is ignored here, and the component invalidates its own whole bounds in its
   * parent.
   */
  public void invalidate(Rect parentDirty) {
    invalidate();
  }

  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
    invalidate();
  }

  public boolean isEnabled() {
    return mEnabled;
  }

  /**
   * Resizing does not call invalidate. Callers that need a repaint must trigger one themselves.
   */
  public void setSize(int width, int height) {
    mSize = new Dimension(width, height);
  }

  public void setSize(Dimension pSize) {
    mSize = new Dimension(pSize.getWidth(), pSize.getHeight());
  }

  /**
   * Both the location and the size are returned as copies, so changing them has no effect on the
   * component.
   */
  public Point getLocation() {
    return new Point(mLocation.x, mLocation.y);
  }

  public int getWidth() {
    return getSize().getWidth();
  }

  public int getHeight() {
    return getSize().getHeight();
  }

  public Dimension getSize() {
    return mSize == null ? null : new Dimension(mSize.getWidth(), mSize.getHeight());
  }

  public void setLocation(Point p) {
    setLocation(p.x, p.y);
  }

  /**
   * The old area is invalidated before the move and the new area after it, so both the vacated and
   * the newly covered regions repaint.
   */
  public void setLocation(int x, int y) {
    Rect oldRect = null;
    if (getParent() != null) {
      if (mSize != null && mLocation != null) {
        oldRect = getBounds();
      }
    }
    mLocation.set(x, y);
    if (oldRect != null)
      getParent().invalidate(oldRect);
    
    invalidate();
  }

  public void onDraw(Canvas canvas) {
    paintComponents(canvas);
  }
  
  /**
   * This rebases the event into the child's coordinates. For example, a touch at (50, 40) over a
   * child at (30, 10) becomes (20, 30). Only the action, position and device fields are carried
   * over.
   */
  protected MotionEvent createTranslatedMotionEvent(MotionEvent original, Point parentPoint, Point componentPoint)
  {
    float newX = parentPoint.x - componentPoint.x;
    float newY = parentPoint.y - componentPoint.y;
  
    return MotionEvent.obtain(
        original.getDownTime(),
        original.getEventTime(),
        original.getAction(),
        newX,
        newY,
        original.getPressure(),
        original.getSize(),
        original.getMetaState(),
        original.getXPrecision(),
        original.getYPrecision(),
        original.getDeviceId(),
        original.getEdgeFlags());
  }

  public boolean onParentTouchEvent(MotionEvent evt) {
    return false;
  }

  /**
   * Children that are disabled or hidden are skipped. Children missed by the touch get
   * onParentTouchEvent with the untranslated event. The loop stops at the first child that
   * consumes the event, so children under it get no onParentTouchEvent.
   */
  public boolean onTouchEvent(MotionEvent evt) {
    Point touchPoint = new Point((int)evt.getX(), (int)evt.getY());
    Point offsetPoint = new Point(touchPoint.x + xOffset, touchPoint.y + yOffset);
    
    for (int i = mComponents.size() - 1; i > -1; i--) {
      Component component = mComponents.get(i);
      if (component != null && component.isEnabled() && component.isVisible()){
        if (component.containsPoint(offsetPoint)) {
          MotionEvent componentEvent = createTranslatedMotionEvent(evt, offsetPoint, component.getLocation());
          if (component.onTouchEvent(componentEvent))
            return true;
        }
        else
          component.onParentTouchEvent(evt);
      }
    }
    return false;
  }

  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false; 
  }

  public boolean containsPoint(Point point) {
    return getSize() != null && getLocation() != null && containsPoint(getLocation(), getSize(), point);
  }

  /**
   * The tests are strict, so edges do not count. A component at x = 0 with width 10 matches x = 1
   * to 9 only.
   */
  public static boolean containsPoint(Point componentLocation, Dimension componentSize, Point point) {
    boolean contains = false;
    if (componentLocation != null && componentSize != null) {
      boolean xMatch = point.x > componentLocation.x && point.x < componentLocation.x + componentSize.getWidth();
      boolean yMatch = point.y > componentLocation.y && point.y < componentLocation.y + componentSize.getHeight();
      contains = xMatch && yMatch;
    }
    return contains;
  }

  /**
   * Removing the component first means re-adding it moves it to the end, which is the top of the
   * paint order.
   */
  public void add(Component component) {
    if (component != null) {
      mComponents.remove(component);
      mComponents.add(component);
      component.setParent(this);
    }
  }

  /**
   * Unlike add(Component), this neither removes an existing entry nor checks for null, so the same
   * component can end up listed twice.
   */
  public void add(Component component, int index) {
    mComponents.add(index, component);
    component.setParent(this);
  }

  public void remove(Component component) {
    if (component != null) {
      component.setParent(null);
      mComponents.remove(component);
      invalidate();
    }
  }

  /**
   * Parent links are cleared before each removal so that removed children no longer forward
   * invalidations here.
   */
  public void removeAll() {
    while (mComponents.size() > 0) {
      Component c = mComponents.get(0);
      if (c != null)
        c.setParent(null);
      mComponents.remove(0);
    }
    invalidate();
  }

  public void paintComponents(Canvas canvas) {
    paintComponents(canvas, 0, 0);
  }

  @SuppressLint("WrongCall")
  public void paintComponents(Canvas canvas, int xOffset, int yOffset) {
    for (int i = 0; i < mComponents.size(); i++) {
      Component component = mComponents.get(i);
      if (component != null) {
        if (component.isVisible()) {
          Point componentLocation = component.getLocation();
          int xTranslation = componentLocation.x - xOffset;
          int yTranslation = componentLocation.y - yOffset;
          canvas.translate(xTranslation, yTranslation);
          component.onDraw(canvas);
          canvas.translate(-xTranslation, -yTranslation);
        }
      }
    }
  }
}
