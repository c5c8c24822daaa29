/*
 * Callback a component runs when it fires an action event.
 */
package net.priralia.android.ui;

public interface ActionListener {
  public void actionPerformed(ActionEvent evt);
}
