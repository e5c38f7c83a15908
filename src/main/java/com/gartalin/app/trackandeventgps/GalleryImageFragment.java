/*
 * Shows one gallery image in a TouchImageView, with a name and description parsed from the image's
 * file name. The file path arrives through the arguments bundle set by newInstance and is read
 * from there by every handler. The edit button opens a dialog and renames the file so that its
 * name carries the new details. The delete button removes the file after a confirmation. Both then
 * cast the host to GalleryActivity and call refreshPager, so this fragment must be hosted by
 * GalleryActivity.
 */
package com.gartalin.app.trackandeventgps;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartalin.app.trackandeventgps.event.OnImageDetailsAdded;
import com.gartalin.app.trackandeventgps.util.Util;

import java.io.File;

public class GalleryImageFragment extends Fragment {

    TextView infoName, infoDesc;
    ImageButton dltBtn, imgBtn, editBtn;
    LinearLayout findingImageInfoLayout;

    /**
     * The path goes into the arguments bundle rather than a field, so it is still available when
     * the framework recreates the fragment.
     */
    public static GalleryImageFragment newInstance(String file) {
        Bundle bundle = new Bundle();
        bundle.putString("path", file);
        Util.printDebug("Image path", file);
        GalleryImageFragment fragment = new GalleryImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.finding_image_details_layout, container, false);

        TouchImageView imageView = (TouchImageView) root.findViewById(R.id.findingImageFull);

        imgBtn = (ImageButton) root.findViewById(R.id.findingDetailsInfoIB);
        editBtn = (ImageButton) root.findViewById(R.id.findingDetailsEditIB);
        dltBtn = (ImageButton) root.findViewById(R.id.findingDetailsDeleteIB);

        editBtn.setVisibility(View.VISIBLE);
        dltBtn.setVisibility(View.VISIBLE);

        infoName = (TextView) root.findViewById(R.id.findingInfoName);
        infoDesc = (TextView) root.findViewById(R.id.findingInfoDesc);
        findingImageInfoLayout = (LinearLayout) root.findViewById(R.id.findingImageInfoLayout);

        // The last segment after "/" is the bare file name. For example,
        // ".../Gallery/a_b_Oak_tall_.jpg" gives "a_b_Oak_tall_.jpg".
        final String[] fullImageName = getArguments().getString("path").split("/");
        final String imgName = fullImageName[fullImageName.length - 1];
        Util.printDebug("Split", fullImageName.length + " " + imgName);
        // Image file names carry the details as "<part0>_<part1>_<name>_<desc>_.jpg"
        final String[] nameParts = imgName.split("_");


        // Continuing the example, nameParts is ["a", "b", "Oak", "tall", ".jpg"], so the name is
        // "Oak" and the description is "tall". With fewer than four parts, the info texts keep
        // their layout defaults, the info button gets no listener, and the edit dialog opens
        // empty.
        if (nameParts.length >= 4) {
            infoName.setText(nameParts[2]);
            infoDesc.setText(nameParts[3]);

            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the name and description panel between shown and gone on each press.
                    if (findingImageInfoLayout.getVisibility() == View.VISIBLE) {
                        findingImageInfoLayout.setVisibility(View.GONE);
                    } else {
                        findingImageInfoLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showImageDetailsDialog(new OnImageDetailsAdded() {
                    @Override
                    public void done(String name, String desc) {
                        // The path is read again from the arguments, because the file name may
                        // have changed since the view was created. Saving "Pine" and "old" on the
                        // example file targets ".../Gallery/a_b_Pine_old_.jpg".
                        File file = new File(getArguments().getString("path"));

                        // The new name keeps the first two parts (the second empty when the name
                        // has no "_") and rebuilds the same pattern. A name or description
                        // containing "_" will shift the parts the next time the name is parsed.
                        File renameFile = new File(file.getParent() + "/" + nameParts[0] + "_" + (nameParts.length > 1 ? nameParts[1] : "") + "_" + name + "_" + desc + "_" + ".jpg");
                        Util.printDebug("Rename file", renameFile.getAbsolutePath());

                        // If the target file already exists, or the rename fails, nothing is
                        // renamed and only a toast is shown.
                        if (!renameFile.exists()) {
                            if (file.renameTo(renameFile)) {
                                infoName.setText(name);
                                infoDesc.setText(desc);
                                ((GalleryActivity) getActivity()).refreshPager();
                            } else {
                                Util.showToast(getActivity(), "Could not rename this image");
                            }
                        } else {
                            Util.showToast(getActivity(), "Enter different name");
                        }

                    }

                    @Override
                    public void cancel() {

                    }
                }, nameParts.length >= 4 ? nameParts[2] : null, nameParts.length >= 4 ? nameParts[3] : null);
            }
        });

        dltBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDeleteDialog(getArguments().getString("path"));
            }
        });


        // The file is decoded at full size, and an angle of 0 leaves the orientation unchanged. A
        // file that fails to decode reaches setImageBitmap as null.
        imageView.setImageBitmap(RotateBitmap(BitmapFactory.decodeFile(getArguments().getString("path")), 0));

        return root;
    }

    private void showDeleteDialog(final String path) {

        Util.printDebug("Delete image", path);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Do you want to delete it?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        File file = new File(path);

                        if (file.exists()) {
                            // After the delete, refreshPager rescans the folder, so the pager
                            // drops this page.
                            file.delete();
                            Util.showToast(getActivity(), "This image is deleted");
                            ((GalleryActivity) getActivity()).refreshPager();
                        } else {
                            Util.showToast(getActivity(), "File not found");
                        }

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Rotates by angle degrees, and the output is sized to fit the rotated image; for example, 90
     * turns a 400x300 image into 300x400. Filtering is on to smooth the result. A file that could
     * not be decoded gives a null source and a null result.
     */
    public Bitmap RotateBitmap(Bitmap source, float angle) {
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /**
     * The dialog is prefilled with name and desc only when they are non-null. The Save listener
     * set on the builder is empty and is replaced after show, so both fields must be non-empty
     * before done is called.
     */
    private void showImageDetailsDialog(final OnImageDetailsAdded onImageDetailsAdded, final String name, final String desc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.add_findings_name_layout, null);
        final EditText nameEt = (EditText) view.findViewById(R.id.findingName);
        if (name != null) {
            nameEt.setText(name);
        }
        final EditText descEt = (EditText) view.findViewById(R.id.findingDescription);
        if (desc != null) {
            descEt.setText(desc);
        }

        builder.setView(view).setTitle("Edit Image Details").setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel is passed to the caller. The edit button's caller does nothing on cancel,
                // and the file is left as it was.
                onImageDetailsAdded.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        // show must run before getButton, because the dialog's buttons do not exist until the
        // dialog has been created.
        dialog.show();
        // Replace the default listener so the dialog stays open until the input is valid
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The name is checked before the description, so with both empty only the name
                // toast appears. done always receives two non-empty strings.
                if (!TextUtils.isEmpty(nameEt.getText().toString())) {
                    if (!TextUtils.isEmpty(descEt.getText().toString())) {
                        onImageDetailsAdded.done(nameEt.getText().toString(), descEt.getText().toString());
                        dialog.dismiss();
                    } else {
                        Util.showToast(getActivity(), "Please enter description");
                    }
                } else {
                    Util.showToast(getActivity(), "Please enter a name");
                }

            }
        });
    }

}
