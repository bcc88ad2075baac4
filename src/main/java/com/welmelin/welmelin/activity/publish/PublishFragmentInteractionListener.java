/*
 * Callbacks a host activity must implement for PublishFragment, which casts its context in
 * onAttach; it calls onBackButtonClick, onAddPhotoButtonClick and startPreview.
 */
package com.welmelin.welmelin.activity.publish;

import java.util.ArrayList;

public interface PublishFragmentInteractionListener {
    void onBackButtonClick();
    void onAddPhotoButtonClick();
    void onDeletePhotoButtonClick(String photoId);
    void onSendButtonClick();
    void onFullImageButtonClick(String photoId);
    void onPhotoSelectButtonClick(String photoId);
    void startPreview(ArrayList<String> photoPaths, int position, boolean deletable);

    void takeCamera();
}
