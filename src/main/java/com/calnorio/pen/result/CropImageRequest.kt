package com.calnorio.pen.result

import android.net.Uri

/**
 * A zero in either member of a pair keeps that pair out of the crop intent. The defaults send no
 * size and no ratio.
 */
class CropImageRequest(
    //"data" 		File URI 		要截取的输入图像数据。
    val uri: Uri,
    //“aspectX”  		Integer 假设构图X部分的长度.
    val aspectX: Int = 0,
    //“aspectY”   		Integer 假设构图Y部分的长度。
    val aspectY: Int = 0,
    //“outputX”   		Integer 产出图像的长度。
    val outputX: Int = 0,
    //“outputY 		Integer 产出图像的宽度。
    val outputY: Int = 0
)
