package com.alterel.xcamera.ui.fragment.clip;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alterel.ezzjxmastercamera.R;
import com.alterel.xcamera.ui.activity.ActivityPicEmojiEdit;
import com.alterel.xcamera.ui.view.CropImageView;
import com.alterel.xcamera.util.AppLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The emoji editor's crop panel: the picture (SOUTH_PATH) is dragged under the square frame of the
 * preview; Done crops it, or each picture of a burst (MULTI_IMAGE_PATHS) at the same place, and
 * hands the crops to the editor's updateBitmap or updateBitmaps. Cancel does what Back does.
 */
public class ClipFragment extends Fragment {

    private CropImageView cropView;
    /** The picture shown, put back under the frame after a burst is cropped. */
    private BitmapDrawable shown;

    public static ClipFragment newInstance(Bundle args) {
        ClipFragment fragment = new ClipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_clip, container, false);
        cropView = (CropImageView) root.findViewById(R.id.clip_crop_view);
        // A picture that fails to decode leaves the view empty and shown null.
        Bitmap picture = decode(getArguments().getString("SOUTH_PATH"));
        if (picture != null) {
            shown = new BitmapDrawable(getResources(), picture);
            cropView.setImage(shown, true);
        }
        root.findViewById(R.id.clip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        root.findViewById(R.id.clip_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crop();
            }
        });
        return root;
    }

    /** Crops once the frame has been laid out over the picture; before that a tap does nothing. */
    private void crop() {
        if (!cropView.isCropReady()) {
            return;
        }
        ActivityPicEmojiEdit editor = (ActivityPicEmojiEdit) getActivity();
        // A single picture hands over only the visible crop; MULTI_IMAGE_PATHS is not read then.
        if (!getArguments().getBoolean("IS_MULTI_IMAGE")) {
            editor.updateBitmap(cropView.getCropImage());
            return;
        }
        // Each picture is put under the frame where the first one was left, then cropped.
        List<Bitmap> crops = new ArrayList<>();
        for (String path : getArguments().getStringArrayList("MULTI_IMAGE_PATHS")) {
            Bitmap picture = decode(path);
            // Pictures that fail to decode are skipped, so crops can be shorter than the path list
            // and its indices need not match.
            if (picture != null) {
                cropView.setImage(new BitmapDrawable(getResources(), picture), false);
                crops.add(cropView.getCropImage());
            }
        }
        cropView.setImage(shown, false);
        editor.updateBitmaps(crops);
    }

    /** Decodes the picture with its short side no less than 640 px, turned upright as its EXIF says. */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the sampled short side still reaches 640. A 3000x4000 picture
        // gives 1500, then 750, then 375, so sample 4 and a 750x1000 decode. An unreadable file
        // leaves outWidth at -1, so the loop never runs.
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= 640) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // Always a power of two, which the decoder takes as given.
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed EXIF orientations fall to 0 and are left unturned.
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            // Without EXIF the picture is kept as decoded.
            AppLog.warn("no EXIF in " + path + ": " + e);
        }
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filters while turning; for 90 and 270 the width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
