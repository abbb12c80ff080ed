/*
 * Callbacks that report a check or delete action on the item at a given position.
 */
package kr.cyberel.projetA.Interface;

public interface AdapterListener {
    public void onCheckListener(int position);
    public void onDeleteListener(int position);
}
