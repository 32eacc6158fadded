/*
 * Fills each row of a draggable list from a FileData item, showing the file name, its size text
 * and an icon chosen from the file type. The type is matched against a fixed set of extensions,
 * and any other type gets a generic file icon. An exception while binding is logged and leaves the
 * row as far as it got.
 */
package com.torlavia.newpartybuild.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torlavia.newpartybuild.R;
import com.torlavia.newpartybuild.bean.FileData;
import com.torlavia.newpartybuild.utils.GlideUtils;

import java.util.List;

/**
 *
 * 文件适配器
 *
 */

public class FileAdapter extends BaseItemDraggableAdapter<FileData, BaseViewHolder> {

    /**
     * This context is passed to every GlideUtils.loadImg call.
     */
    private Context mContext;

    public FileAdapter(int layoutResId, @Nullable List<FileData> data, Context mContext) {
        super(layoutResId, data);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, FileData item) {
        try {
            helper.setText(R.id.name, item.getFileName());
            // The size text goes into the view with id time.
            helper.setText(R.id.time, item.getFileSize());

            // set image
            String fileType = item.getFileType();
            ImageView imageView = helper.getView(R.id.iv);

            // Matching is exact and case-sensitive, including the leading dot. ".DOC", "doc" or a
            // null type all fall through to the generic icon, because equals is called on the
            // literal.
            if (".doc".equals(fileType) || ".docx".equals(fileType)) {
                GlideUtils.loadImg(mContext, R.drawable.file_word_office, imageView);
            } else if (".xls".equals(fileType) || ".xlsx".equals(fileType)) {
                GlideUtils.loadImg(mContext, R.drawable.file_excel_office, imageView);
            } else if (".ppt".equals(fileType) || ".pptx".equals(fileType)) {
                GlideUtils.loadImg(mContext, R.drawable.file_ppt_office, imageView);
            } else if (".jpg".equals(fileType) || ".png".equals(fileType)) {
                GlideUtils.loadImg(mContext, R.drawable.file_image, imageView);
            } else if (".pdf".equals(fileType)) {
                GlideUtils.loadImg(mContext, R.drawable.file_pdf, imageView);
            } else {
                GlideUtils.loadImg(mContext, R.drawable.file, imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
