/*
 * Callback that Helper.showAlert receives, with one method, onOk.
 */
package it.ralvaren.trispad.interfaces;

public interface IAlertListener {
    void onOk();
}
