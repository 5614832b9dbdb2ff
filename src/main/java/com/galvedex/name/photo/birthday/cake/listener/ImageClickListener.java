/*
 * Callback the gallery adapter invokes with the tapped cell's position.
 */
package com.galvedex.name.photo.birthday.cake.listener;

public interface ImageClickListener {
    void clickOnImage(int position);
}
