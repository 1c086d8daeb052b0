// Stand-in for the EasyPhotos album library's SelectCallback: receives the picked pictures.
package com.huantansheng.easyphotos.callback

import com.huantansheng.easyphotos.models.album.entity.Photo

abstract class SelectCallback {
    abstract fun onResult(photos: ArrayList<Photo>, isOriginal: Boolean)

    open fun onCancel() {}
}
