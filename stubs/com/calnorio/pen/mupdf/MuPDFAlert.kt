// Stands in for the MuPDF viewer's MuPDFAlert: one alert of a document (message, icon, buttons,
// title) and the button pressed in answer.
package com.calnorio.pen.mupdf

class MuPDFAlert(
    val message: String,
    val iconType: IconType,
    val buttonGroupType: ButtonGroupType,
    val title: String,
    var buttonPressed: ButtonPressed?
) {
    enum class IconType { Error, Warning, Question, Status }

    enum class ButtonPressed { None, Ok, Cancel, No, Yes }

    enum class ButtonGroupType { Ok, OkCancel, YesNo, YesNoCancel }
}
