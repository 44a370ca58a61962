/*
 * Callback that receives the id of a selected event.
 */
package at.ac.garlario.or2015.or2015.interfaces;

public interface OnEventSelectedListener
{
    void OnEventSelected(long id);
}
