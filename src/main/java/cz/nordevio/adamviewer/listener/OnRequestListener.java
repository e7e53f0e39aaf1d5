/*
 * Generic callback that receives either the requested data of type T or an error description.
 */
package cz.nordevio.adamviewer.listener;

public interface OnRequestListener<T> {

    void onRequestSuccess(T data);

    void onRequestError(String error);

}
