/*
 * Callback pair for a confirm prompt, with onConfirm and onCancel.
 */
package it.ralvaren.trispad.interfaces;

public interface IConfirmListener {
    void onConfirm();
    void onCancel();
}
