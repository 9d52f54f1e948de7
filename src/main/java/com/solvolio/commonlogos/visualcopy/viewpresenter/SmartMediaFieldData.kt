package com.solvolio.commonlogos.visualcopy.viewpresenter

import com.lansavio.visualcopyapi.v1.models.MediaFileDto
import com.lansavio.visualcopyapi.v1.models.SmartMediaFieldDto

/**
 * Field geometry arrives in the source image's pixel space and is rescaled here to the preview
 * size, so the DTO's render, bounds, font, name and the file's width and height must all be
 * non-null or construction throws.
 */
class SmartMediaFieldData(smFieldDto: SmartMediaFieldDto, file: MediaFileDto, previewFileHeight: Int, previewFileWidth: Int, val key: String,
                          value: String) {
    var value: String = value

    val nameEnum = SmartMediaFieldEnums.Name.fromString(smFieldDto.name)
    val name: String
    val kind: SmartMediaFieldEnums.Kind
    val x: Int
    val y: Int
    val width: Int
    val height: Int
    val fontColor: String
    val fontSize: Float
    val horizontalAlignment: SmartMediaFieldEnums.HorizontalAlignment
    val verticalAlignment: SmartMediaFieldEnums.VerticalAlignment

    init {
        val smRender = smFieldDto.render!!
        val smRectangle = smRender.bounds!!
        val smFont = smFieldDto.render!!.font!!

        name = smFieldDto.name!!
        kind = SmartMediaFieldEnums.Kind.fromString(smFieldDto.kind)
        // We're getting the coordinates of the field, but the coordinates are based on the size of the image
        // provided to VisualCopy to create the VisualCopy API objects.  In this case, the image sizes are:
        // file.height and file.width. So we need to compute the actual coordinates based on those numbers.
        // We also need to adjust the field coordinates for the size of the imageview in which the image is
        // displayed.
        x = ((smRectangle.left!!.toFloat() / file.width!!) * previewFileWidth.toFloat()).toInt()
        // Each axis scales by its own ratio, so a non-proportional preview stretches the field;
        // with a 1000-tall source and a 500-tall preview, top 200 becomes y 100.
        y = ((smRectangle.top!!.toFloat() / file.height!!) * previewFileHeight.toFloat()).toInt()
        width = ((smRectangle.width!!.toFloat() / file.width) * previewFileWidth.toFloat()).toInt()
        height = ((smRectangle.height!!.toFloat() / file.height) * previewFileHeight.toFloat()).toInt()
        // An absent font colour falls back to this fixed string rather than failing.
        fontColor = smFont.color ?: "0xFFFFFFFF"
        // Font size scales with height only, so a size of 48 on a 1000-tall source becomes 24.0 on
        // a 500-tall preview; it stays a Float, unlike the truncated Int bounds.
        fontSize = (smFont.size!!.toFloat() / file.height) * previewFileHeight.toFloat()
        horizontalAlignment = SmartMediaFieldEnums.HorizontalAlignment.fromString(smRender.horizontalAlignment)
        verticalAlignment = SmartMediaFieldEnums.VerticalAlignment.fromString(smRender.verticalAlignment)
    }
}
