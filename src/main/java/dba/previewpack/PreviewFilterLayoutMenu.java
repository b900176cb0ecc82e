/*
 * Builds a horizontal strip of filter thumbnails for the video screen. getLayoutView inflates the
 * container and fills it from a fixed image in the app folder on external storage: if that file
 * exists, a 100x100 thumbnail is passed through each of nine named effects by PhotoThumb, given
 * rounded corners and added as a tappable cell. A tap stores the cell's index in Utils.filterIndex
 * and asks CreateVideoActivity to apply it. The Context must be a CreateVideoActivity, since it is
 * cast for UI-thread work, inflation and callbacks.
 */
package dba.previewpack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.video.maker.CreateVideoActivity;

import dba.minimovie.drawtext.PhotoThumb;
import dba.minimovie.slideshow.R;
import dba.minimovie.utils.ImageHelper;
import dba.minimovie.utils.Utils;
import dba.minimovie.view.CustomTextView;

import java.io.File;

public class PreviewFilterLayoutMenu {

    Context cContext;
    LayoutInflater inflater;
    LinearLayout llhscontainer;

    public PreviewFilterLayoutMenu(Context icContext) {
        this.cContext = icContext;
        inflater = (LayoutInflater) cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("InflateParams")
    public View getLayoutView() {
        // With a null parent the root's XML layout params are not applied, which is why the lint
        // warning is suppressed.
        View convertView = inflater.inflate(R.layout.dba_view_preview_filter, null);
        // Must be bound before addFilterThumb, whose Runnable adds every cell to it.
        llhscontainer = (LinearLayout) convertView.findViewById(R.id.ll_hs_container);
        addFilterThumb();
        return convertView;
    }

    private void addFilterThumb() {
        String photopath = Environment.getExternalStorageDirectory()
                .getPath() + "/" + cContext.getResources()
                .getString(R.string.app_folder_name) + "/" + "QyzxcTmp/0.jpg";
        File photofile = new File(photopath);
        // When the file is missing the strip is left empty with no error.
        if (photofile.exists()) {
            // The full image is decoded, then center-cropped and scaled to 100x100, on the calling
            // thread before any view work is posted.
            final PhotoThumb photoThumb = new PhotoThumb(cContext, ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(photopath), 100, 100));
            // A name's position is both the effect index passed to ApplyEfffectToImg and the
            // cell's click tag, so reordering this array changes which filter a label selects.
            final String[] thumbName = {"Original", "Grayscale", "Aamro", "Solarise", "Gradient", "Posterise", "Rescale", "Exposure", "Vignette"};
            ((CreateVideoActivity) cContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < thumbName.length; i++) {
                        final int pos = i;
                        LinearLayout llchinflater = new LinearLayout(cContext);
                        llchinflater.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        llchinflater.setGravity(Gravity.CENTER);
                        // A 5dp left padding spaces the cells apart in the strip.
                        llchinflater.setPadding(Utils.dpToPx(5), 0, 0, 0);

                        View viewinflate = ((CreateVideoActivity) cContext).getLayoutInflater().inflate(R.layout.dba_view_filter_thumb, null);
                        LinearLayout llFilterThumb = (LinearLayout) viewinflate.findViewById(R.id.llThumb);
                        CustomTextView tvTitle = (CustomTextView) viewinflate.findViewById(R.id.tvTitle);
                        tvTitle.setText(thumbName[pos]);
                        final ImageView img_effect = (ImageView) viewinflate.findViewById(R.id.ivThumb);
                        Bitmap bitmap;
                        bitmap = photoThumb.ApplyEfffectToImg(pos, true);
                        bitmap = ImageHelper.getRoundedCornerBitmap(bitmap, 10);
                        img_effect.setImageBitmap(bitmap);
                        // The boxed index is read back by the click listener.
                        llFilterThumb.setTag(i);
                        llFilterThumb.setOnClickListener(onclickFilterView);
                        llchinflater.addView(viewinflate);
                        llhscontainer.addView(llchinflater);
                    }
                }
            });
        }
    }

    View.OnClickListener onclickFilterView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The Integer tag goes through a String back to an int, e.g. tag 3 gives filterIndex
            // 3, the Solarise entry.
            Utils.filterIndex = Integer.parseInt(String.valueOf(v.getTag()));
            ((CreateVideoActivity) cContext).applyFilterMenuUpdation();
        }
    };

}
