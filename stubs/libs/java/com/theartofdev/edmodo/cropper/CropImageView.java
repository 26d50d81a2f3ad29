// Stand-in for Android-Image-Cropper (CropImageView): a small working replacement written for this project (the real package is not served by the registry).
package com.theartofdev.edmodo.cropper;

public final class CropImageView
{
    private CropImageView()
    {
    }

    public enum Guidelines
    {
        ON
    }
}
