/*
 * Holds shared helpers: one copies a file or content Uri into a File, one adds a voice bubble to a
 * layout for each recording stored with a saved note, and one rounds a value to a fixed number of
 * decimals.
 */
package com.calnorio.pen.utils

import android.content.ContentResolver
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.webkit.MimeTypeMap
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.calnorio.pen.R
import com.calnorio.pen.audio.VoicePlayer
import com.calnorio.pen.bean.AudioItemBean
import com.calnorio.pen.bean.note_bean.SaveNoteBean
import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.random.Random

/**
 * A file Uri maps straight to its path without copying. A content Uri is copied into the external
 * cache directory. Any other scheme gives null.
 */
fun uriToFileQ(context: Context, uri: Uri): File? = when (uri.scheme) {
    ContentResolver.SCHEME_FILE -> File(requireNotNull(uri.path))
    ContentResolver.SCHEME_CONTENT -> {
        val contentResolver = context.contentResolver

        // Uses DISPLAY_NAME from the first row. If the query gives no row, or no cursor, the name
        // is the current millis, a random number from 0 to 9998 and an extension taken from the
        // MIME type.
        val displayName: String = contentResolver.query(uri,null,null,null,null)?.use {
            if(it.moveToFirst()){
                val index = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                it.getString(index)
            }else{
                "${System.currentTimeMillis()}${Random.nextInt(0,9999)}.${MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri))}"
            }
        }?: "${System.currentTimeMillis()}${Random.nextInt(0,9999)}.${MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri))}"

        val ios = contentResolver.openInputStream(uri)
        if(ios!=null){
            val cacheDir = context.externalCacheDir!!
            // File(displayName).name drops any directory part. The canonical parent check then
            // rejects any name that still resolves outside the cache directory, such as "..", and
            // the generated name is used instead.
            val file = File(cacheDir, File(displayName).name)
                .takeIf { it.canonicalFile.parentFile == cacheDir.canonicalFile }
                ?: File(cacheDir, "${System.currentTimeMillis()}${Random.nextInt(0,9999)}.${MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri))}")
            // A file already cached under the same name is overwritten.
            val fos = FileOutputStream(file)
            // android.os.FileUtils.copy needs API level 29 or higher.
            android.os.FileUtils.copy(ios,fos)
            fos.close()
            ios.close()
            file
        }else{
            null
        }
    }
    else -> null
}


/**
 * Adds one voice bubble per entry of the saveNoteBean.audio JSON array, placed by the entry's left
 * and top margins.
 */
fun audioView(context: Context,saveNoteBean: SaveNoteBean,mVoicePlayer:VoicePlayer,rl:RelativeLayout){
    // Each parsed entry gives the recording's path and the left and top offsets used to place its
    // bubble.
    val beans = JSON.parseArray(saveNoteBean.audio, AudioItemBean::class.java)

    for (i in 0 until beans.size){

        Log.e("zx", "audioView: ${saveNoteBean.audio}   ${beans[i].path}", )
        val audioItem = beans[i]
        // prepare() runs synchronously just to read the duration, which is shown in whole seconds.
        // For example, 2500 ms shows as "2''". The player is released once it is read.
        val mp = MediaPlayer()
        mp.setDataSource(audioItem.path)
        mp.prepare()
        val duration = mp.duration
        mp.release()
        val rlVoiceView = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        val voiceView = LayoutInflater.from(context).inflate(R.layout.layout_voice_view, null)

        voiceView.findViewById<TextView>(R.id.voice_time_tv_left).text =
            (duration / 1000).toString() + "''"

        // The offsets are cut to whole pixels, so 12.9 becomes 12.
        rlVoiceView.leftMargin = audioItem.left.toInt()
        rlVoiceView.topMargin = audioItem.top.toInt()

        rl.addView(voiceView, rlVoiceView)



        // Each click installs a listener on the shared player that writes to this bubble's text
        // view.
        voiceView.setOnClickListener { v ->
            
            mVoicePlayer.play(beans[i].path)

            mVoicePlayer.setOnMediaStateChangeListener(object :
                VoicePlayer.OnMediaStateChange {
                override fun onSecondsChange(seconds: Int) {


                    // During playback the label shows the seconds the player reports. On finish or
                    // error it goes back to the full duration.
                    voiceView.findViewById<TextView>(R.id.voice_time_tv_left).text = "${seconds}''"

                }

                override fun onFinishPlay(player: MediaPlayer?) {

                    voiceView.findViewById<TextView>(R.id.voice_time_tv_left).text =
                        (duration / 1000).toString() + "''"
                    player!!.release()
                }

                override fun onErrorPlay() {

                    voiceView.findViewById<TextView>(R.id.voice_time_tv_left).text =
                        (duration / 1000).toString() + "''"
                }
            })

        }
    }
}

//扩展函数，将值转为Double类型并保留num位小数
fun Any.toDecimal(num:Int): Double? {
    return try {
        // Builds the pattern from the decimal count; for example, num 2 gives "#.00" and num 0
        // leaves "#".
        var des="#"
        if(num>0){
            for(i in 1..num){
                if(i==1)
                    des+=".0"
                else
                    des+="0"
            }
        }
        DecimalFormat(des, DecimalFormatSymbols(Locale.ROOT)).format(this.toString().toDouble()).toDouble()
    }catch (ex:Exception){
        ex.printStackTrace()
        // Any value whose text is not a number, such as "abc", returns null instead of throwing.
        null
    }
}
