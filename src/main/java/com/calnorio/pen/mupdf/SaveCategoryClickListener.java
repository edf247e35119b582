/*
 * Saves the current note from a menu click: the popup closes and a two-field dialog asks for a
 * chapter and a section name. On confirm, the audio and image views on the activity are turned
 * into beans in the application-wide lists and serialized to JSON. A snapshot of the page, the
 * point data of the current table and the JSON strings are then stored as one note record. Only if
 * that insert succeeds are the working tables emptied and the activity's canvas, editors and view
 * lists reset for a new note. On failure the shared lists are emptied and the sheet is left as it
 * was.
 */
package com.calnorio.pen.mupdf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.calnorio.pen.Constant;
import com.calnorio.pen.MyApplication;
import com.calnorio.pen.R;
import com.calnorio.pen.bean.AudioItemBean;
import com.calnorio.pen.bean.ImageItemBean;
import com.calnorio.pen.bean.MenuTitleBean;
import com.calnorio.pen.bean.SqlDetailPointBean;
import com.calnorio.pen.bean.note_bean.SaveNoteBean;
import com.calnorio.pen.dao.BitMapDao;
import com.calnorio.pen.dialog.TwoInputDialogView;
import com.calnorio.pen.helper.DialogHelper;
import com.calnorio.pen.new_code.NewDrawPenView;
import com.calnorio.pen.utils.BitmapUtil;
import com.calnorio.pen.utils.SharedPreferencesUtil;
import com.calnorio.pen.view.SingleTouchView;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

/**
 * Holds the activity whose views and state are read and reset, and the popup that opened this
 * action.
 */
final class SaveCategoryClickListener implements View.OnClickListener {

    private final FieldCharacterShapeActivity activity;
    private final PopupWindow popupWindow;

    SaveCategoryClickListener(FieldCharacterShapeActivity pActivity, PopupWindow pPopupWindow) {
        activity = pActivity;
        popupWindow = pPopupWindow;
    }

    @Override
    public void onClick(View v) {
        // The menu popup is closed before the dialog opens, so the two never show together.
        popupWindow.dismiss();
        TwoInputDialogView twoInputDialogView = DialogHelper.showTwoInputDialogAndReturnDialog(activity, "保存当前笔记分类", "请输入章", "请输入节", new TwoInputDialogView.OnSureClickListener() {
            @Override
            public void onClick(final EditText et_msg1, EditText et_msg2, int select_field, int select_column, int select_line, int check_part_bracket, int check_part_rectangle, int check_part_def2) {
                String className = et_msg1.getText().toString();
                // The class name is trimmed before the check, so a name of spaces only is
                // rejected.
                className = StringsKt.trim(className).toString();
                activity.showKeyboard(activity, et_msg1);
                if (TextUtils.isEmpty(className)) {
                    Toast.makeText(activity, "类名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Unlike the class name, the title is not trimmed, so a title of spaces only
                // passes this check.
                String title = et_msg2.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(activity, "名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Each audio view becomes a bean holding its tag and its left, top, right and
                // bottom bounds as strings; beans are appended to the shared list, not put in
                // place of its items.
                for (int index = 0; index < activity.getAudioViewList().size(); index++) {
                    MyApplication.Companion.getAudioViewList().add(new AudioItemBean(activity.getAudioViewList().get(index).getTag().toString(), activity.getAudioViewList().get(index).getLeft() + "", activity.getAudioViewList().get(index).getTop() + "", activity.getAudioViewList().get(index).getRight() + "", activity.getAudioViewList().get(index).getBottom() + "", "", 0));
                }
                // The whole shared list is serialized, so anything already in it also goes into
                // the JSON.
                String audioListJson = JSON.toJSONString(MyApplication.Companion.getAudioViewList());
                activity.setAudioListJson(audioListJson);
                for (int index = 0; index < activity.getImageViewList().size(); index++) {
                    // Each image view is cast to SingleTouchView for its center point, scale and
                    // rotation; a view of another type would throw ClassCastException here.
                    MyApplication.Companion.getImageViewList().add(new ImageItemBean(activity.getImageViewList().get(index).getTag().toString(), ((SingleTouchView) activity.getImageViewList().get(index)).getCenterPoint().x + "", ((SingleTouchView) activity.getImageViewList().get(index)).getCenterPoint().y + "", ((SingleTouchView) activity.getImageViewList().get(index)).getImageScale() + "", ((SingleTouchView) activity.getImageViewList().get(index)).getImageDegree() + "", "", 0));
                }
                String imageListJson = JSON.toJSONString(MyApplication.Companion.getImageViewList());
                activity.setImageListJson(imageListJson);

                MenuTitleBean menuTitleBean = new MenuTitleBean(className, title);
                String strMenuTitleBean = JSON.toJSONString(menuTitleBean);
                // The snapshot of the top container becomes both the stored bitmap and the note's
                // preview.
                Bitmap bitmap = BitmapUtil.Companion.loadBitmapFromView(activity.findViewById(R.id.top_container));
                BitMapDao bitMapDao = MyApplication.Companion.getBitMapDao();
                // The bitmap is keyed by the JSON of the chapter and section names.
                bitMapDao.insert(strMenuTitleBean, bitmap);

                // The working table name comes from preferences and is an empty string when none
                // was stored.
                String tableName = (String) SharedPreferencesUtil.getValue(activity, Constant.TABLE_NAME, "");
                MyApplication.Companion.getWriteDao().copyTable(tableName);
                // Point data is read after the table copy, so it reflects what was just copied.
                List<SqlDetailPointBean> plist = MyApplication.Companion.getSavePointDao().getAllPointData();
                //保存
                Object dataposition = SharedPreferencesUtil.getValue(activity, Constant.DATA_POSITION, 0);
                // The record gets id 0, the current time in milliseconds as text, and the stored
                // data position as text, which is "0" when unset.
                SaveNoteBean saveNoteBean = new SaveNoteBean(0, System.currentTimeMillis() + "", strMenuTitleBean, tableName, plist, bitmap, dataposition.toString(), activity.getEditListJson(), audioListJson, imageListJson);
                boolean saveResult = MyApplication.Companion.getSaveNoteDao().insert(saveNoteBean);
                //保存成功后再删除当前的数据库
                if (saveResult) {
                    int delResult = MyApplication.Companion.getWriteDao().deleteAll();
                    // Saved points are deleted only when the write table's deleteAll returns
                    // exactly 1.
                    if (1 == delResult) {
                        MyApplication.Companion.getSavePointDao().deleteAll();
                    }

                } else {
                    // Nothing was saved, so the sheet is kept as it is; only the shared lists
                    // filled above are emptied, so a second try does not repeat their items.
                    MyApplication.Companion.getAudioViewList().clear();
                    MyApplication.Companion.getImageViewList().clear();
                    Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A fresh table name is made for the next note only after a successful save.
                activity.createTableName();
                activity.getMRichEditor().getLastFocusEdit().setText("");
                ((NewDrawPenView) activity.findViewById(R.id.myglsurface_view)).reDraw();
                activity.getMDrawViewLayout().clearScreen();
                ((NewDrawPenView) activity.findViewById(R.id.myglsurface_view)).setCanvasCode(0);
                ((NewDrawPenView) activity.findViewById(R.id.myglsurface_view)).postInvalidate();
                activity.setEditViewList(new ArrayList<>());
                activity.setViewTagIndex(0);
                // The edit list, its tag counter and its JSON go back to empty together, so new
                // edit views are numbered from 0 again.
                activity.setEditListJson("");
                ((RelativeLayout) activity.findViewById(R.id.top_container_edit)).removeAllViews();
                ((RelativeLayout) activity.findViewById(R.id.top_container_image)).removeAllViews();
                activity.setFresh(true);
                // Both the activity's lists and the shared lists are emptied, because the loops
                // above append, so the next save starts from empty lists.
                activity.getImageViewList().clear();
                activity.getAudioViewList().clear();
                MyApplication.Companion.getAudioViewList().clear();
                MyApplication.Companion.getImageViewList().clear();

            }
        });
        // The dismiss listener is only attached when the helper returned a dialog; dismissal is
        // forwarded to the shared NoOpDismissListener instance.
        if (twoInputDialogView.getDialog() != null)
            twoInputDialogView.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    NoOpDismissListener.INSTANCE.onDismiss(dialog);
                }
            });

    }
}
