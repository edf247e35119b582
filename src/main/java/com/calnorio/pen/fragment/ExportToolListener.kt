/*
 * Implements the export tool dialog's callbacks, and both take a fresh snapshot of the fragment's
 * drawView through BitmapUtil. saveImageClick chooses its storage path by API level: the shared
 * collection plus a private copy from API 29, or a direct file save behind a permission check
 * before that. printPdfClick wraps the snapshot in a list, writes a PDF to Constant.PDF_Path and
 * sends that path to printing.
 */
package com.calnorio.pen.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.calnorio.pen.Constant
import com.calnorio.pen.R
import com.calnorio.pen.SAF.AndroidQStorageSaveUtils
import com.calnorio.pen.dialog.ExportToolDialog
import com.calnorio.pen.utils.BitmapUtil
import com.calnorio.pen.utils.FilePenUtils
import com.calnorio.pen.utils.PDFUtil
import com.calnorio.pen.utils.uriToFileQ
import com.calnorio.pen.view.PdfManager
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Handles the tool dialog. saveImageClick saves the drawing view as an image, and printPdfClick turns it
 * into a PDF and prints it.
 */
class ExportToolListener(
    private val parent: ExportClickListener
) : ExportToolDialog.OnExportToolClickListener {
    override fun saveImageClick() {
        // From API 29 the bitmap is first saved to the shared DCIM collection. The resolved file
        // is then copied into app-private storage.
        if (Build.VERSION.SDK_INT>=29){
            // publicUri is the URI that saveBitmap2Public returns for the snapshot saved under
            // DCIM.
            val publicUri=BitmapUtil.loadBitmapFromView(parent.fragment.requireView().findViewById(R.id.drawView))?.let {
                AndroidQStorageSaveUtils.saveBitmap2Public(parent.fragment.requireActivity(), it, Environment.DIRECTORY_DCIM)
            }
            // uriToFileQ resolves the public URI to a File, whose path opens the stream that is
            // copied below.
            val imageInput=uriToFileQ(parent.fragment.requireContext(),publicUri!!)!!.absolutePath.let {
                FileInputStream(it)
            }
            // dataDir is the app's private data directory, and the copy always uses the fixed name
            // 1.png.
            val saveFile = File(parent.fragment.requireContext().dataDir, "1.png")
            // An existing 1.png is overwritten, so each save replaces the stored image; the copy
            // closes the input stream.
            if (saveFile.exists() || saveFile.createNewFile()){
              val result= FilePenUtils.writeToLocal(saveFile,imageInput)
                if (result){
                    // The logged path is the public file, resolved again from publicUri, not the
                    // private copy.
                    val path= uriToFileQ(parent.fragment.requireContext(),publicUri)!!.absolutePath
                    Log.e("zx", "saveImageClick: $path", )
                }
            }
        }else{
            //Android 10 之前直接保存图片文件
            if (ContextCompat.checkSelfPermission(parent.fragment.requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)  != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(parent.fragment.requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)  != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(parent.fragment.requireActivity(), Manifest.permission.REQUEST_INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED
            ) {
                // If any one of the three permissions is missing, all three are requested with
                // request code 2. The method then returns without saving or showing the toast, so
                // the user has to tap again after granting.
                ActivityCompat.requestPermissions(
                    parent.fragment.requireActivity(), arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.REQUEST_INSTALL_PACKAGES
                    ), 2
                )
                return
            } else {
                // Reached only when all three permissions are held; the snapshot is passed to
                // saveFile directly.
                AndroidQStorageSaveUtils.saveFile(
                    parent.fragment.requireActivity(),
                    BitmapUtil.loadBitmapFromView(parent.fragment.requireView().findViewById(R.id.drawView))!!
                )
            }
        }
        // Shown once a save was attempted on either path.
        Toast.makeText(parent.fragment.requireActivity(),"请在相册里查看",Toast.LENGTH_SHORT).show()
    }

    override fun printPdfClick() {
        val bitmap: Bitmap? = BitmapUtil.loadBitmapFromView(
            parent.fragment.requireView().findViewById(R.id.drawView)
        )

        // The list holds only the current drawView snapshot.
        val mList: ArrayList<Bitmap> = ArrayList()
        mList.add(bitmap!!)
        // The PDF is written to Constant.PDF_Path, and printing reads the same path.
        val file: File = PdfManager.writePdf(mList, Constant.PDF_Path)

        try {
            // An IOException here is only logged, so printing still goes ahead.
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Reads the file from the same constant path that writePdf used above.
        PDFUtil.printPDF(
            parent.fragment.requireContext(),
            Constant.PDF_Path,
            "测试PDF"
        )

    }
}
