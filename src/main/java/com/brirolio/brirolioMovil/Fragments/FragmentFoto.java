/*
 * Lets the user choose a profile picture from the camera or the gallery, shows it as a round image
 * and records where a saved copy lives. The button opens a three-option dialog. For the camera,
 * the capture is written to a fixed temporary file on external storage; onActivityResult shrinks
 * it, saves a JPEG copy in the cache directory and displays that copy. For the gallery, the chosen
 * URI is decoded, a copy is saved the same way and the original URI is displayed. saveFile records
 * the saved path under "userpick" in the login preferences, and setPathPick can redisplay such a
 * path later.
 */
package com.brirolio.brirolioMovil.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.brirolio.brirolioMovil.Activities.LoginActivity;
import com.brirolio.brirolioMovil.Objects.Helper;
import com.brirolio.brirolioMovil.Objects.ImageHelper;
import com.brirolio.brirolioMovil.R;
import com.google.android.material.snackbar.Snackbar;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentFoto extends Fragment {

    private ImageView  photoView;
    private Button     boton_logo;

    /**
     * The folder path under external storage and the temporary file name together form the single
     * location the camera writes to.
     */
    private String     APP_DIRECTORY = "myPictureApp/";
    private String     MEDIA_DIRECTORY = APP_DIRECTORY + "Brirolio";
    private String     TEMPORAL_PICTURE_NAME = "temporal.jpg";
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private final int  PHOTO_CODE = 100;
    private final int  SELECT_PICTURE = 200;
    private String     pathPick;
    private File       cacheDir;
    /**
     * File URI given to the camera as EXTRA_OUTPUT, so the full-size image goes to the temporary
     * file rather than the result intent.
     */
    private Uri        photoUri;
    public FragmentFoto() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_foto, container, false);
        photoView=  (ImageView) view.findViewById(R.id.image_view_photo) ;

        boton_logo=(Button) view.findViewById(R.id.button_logo);
        boton_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler compares the chosen entry with these same literals, and any
                // other choice (Cancelar) just closes the dialog.
                final CharSequence[] options = {"Tomar Foto", "Elegir Galería", "Cancelar"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Elige una opción");

                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (options[which] == "Tomar Foto") {
                            openCamera();

                        } else if (options[which] == "Elegir Galería") {
                            // Gallery pick wrapped in a chooser; the selected image comes back as
                            // a URI in onActivityResult under SELECT_PICTURE.
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, "Escoge App de imagenes"), SELECT_PICTURE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        });
        return view;
    }

    /**
     * Every capture overwrites the same temporary file, and the folder is created first so the
     * camera has somewhere to write.
     */
    private void openCamera() {
        File file = new File(Environment.getExternalStorageDirectory(), MEDIA_DIRECTORY);
        file.mkdirs();
        String path = Environment.getExternalStorageDirectory() + File.separator + MEDIA_DIRECTORY + File.separator + TEMPORAL_PICTURE_NAME;

        File newFile = new File(path);
        photoUri = Uri.fromFile(newFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, PHOTO_CODE);
    }

        /**
         * The camera branch rebuilds the path openCamera used instead of reading photoUri, so the
         * two path expressions must stay identical.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            switch (requestCode) {
                case PHOTO_CODE:
                    if (resultCode == getActivity().RESULT_OK) {
                        String path = Environment.getExternalStorageDirectory() +
                                File.separator + MEDIA_DIRECTORY + File.separator + TEMPORAL_PICTURE_NAME;
                        decodeBitmap(path);
                    }
                    break;

                case SELECT_PICTURE:
                    if (resultCode == getActivity().RESULT_OK) {
                        Uri  path = data.getData();
                        Bitmap bmp = null;
                        // If decoding fails, uriToBitmap returns null and compress throws inside
                        // saveFile. The catch shows a snackbar, and the image is still displayed
                        // from the URI below.
                        try {
                            bmp = uriToBitmap(path);
                            saveFile(bmp);
                        }
                        catch (Exception e){
                            Helper.makeTextSnackbar(getView(), "No se pudo guardar la foto", Snackbar.LENGTH_SHORT).show();
                        }


                        insertRoundedImageIntoView(path,photoView);
                    }
                    break;
            }

        }
    /**
     * Opens the private preferences file named after LoginActivity's simple class name, so other
     * code opening that name sees the "userpick" entry.
     */
    private SharedPreferences getLoginPreferences(Context context) {
        return getActivity().getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    /**
     * Draws an oval with a white 5dp border. invalidate drops Picasso's cached copy first, so a
     * file rewritten at the same path is reloaded.
     */
    private void insertRoundedImageIntoView(String path,ImageView userimage){
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.parseColor("#FFFFFF"))
                .borderWidthDp(5)
                .cornerRadiusDp(100)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .oval(true)
                .build();
        Picasso.with(getActivity()).invalidate(path);
        Picasso.with(getActivity()).load(path).fit().centerCrop().transform(transformation).into(userimage);
    }
    /**
     * Same as the String overload but takes a content URI and builds the transformation with
     * CENTER_INSIDE.
     */
    private void insertRoundedImageIntoView(Uri uri,ImageView userimage){
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.parseColor("#FFFFFF"))
                .borderWidthDp(5)
                .cornerRadiusDp(100)
                .scaleType(ImageView.ScaleType.CENTER_INSIDE)
                .oval(true)
                .build();
        Picasso.with(getActivity()).invalidate(uri);
        Picasso.with(getActivity()).load(uri).fit().centerCrop().transform(transformation).into(userimage);
    }
    private  void decodeBitmap(String path){
        Bitmap bitmap = ImageHelper.getResizedBitmap(200,200,path);
        String pathfile;

        try {
            pathfile= saveFile(bitmap);
            insertRoundedImageIntoView("file://" + pathfile,photoView);

        }
        catch (Exception e) {
            Helper.makeTextSnackbar(getView(), "No se pudo guardar la foto", Snackbar.LENGTH_SHORT).show();
        }


    }
    /**
     * Names the file from the current time, for example JPEG_yyyyMMdd_HHmmss_.jpeg. Two saves in
     * the same second reuse the name, and the stream overwrites the existing content. The image is
     * written as JPEG at quality 100, and commit stores the path synchronously before the method
     * returns.
     */
    private String saveFile(Bitmap bitmap) throws IOException {

        String nombre_imagen;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date  now = new Date();
        String stringDate = dateFormatter.format( now);
        nombre_imagen="JPEG_"+stringDate+"_.jpeg" ;

        // create a File object for the image in the cache directory
        File  file = new File(getContext().getCacheDir(),nombre_imagen);

        file.createNewFile();
        // Convert the image to a format that can be parsed using a stream.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bitmapdata = bos.toByteArray();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bitmapdata);
        fos.flush();
        fos.close();

        // Update Pref that saves userpicture path

        SharedPreferences prefs = getLoginPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userpick", file.getPath());
        editor.commit();

        return file.getPath();

    }
    /**
     * Any failure while decoding is swallowed and null is returned, so callers must handle a
     * missing bitmap.
     */
    private Bitmap uriToBitmap(Uri selectedFileUri) {
        Bitmap image = null;
        try {
             image = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedFileUri);
        } catch (Exception e) {

        }
        return image;
    }
    /**
     * A null or empty path leaves the image unchanged. Otherwise photoView must already exist,
     * meaning onCreateView has run.
     */
    public void setPathPick(String path){
        this.pathPick=path;
        if(path != null && path.length() != 0 ){
            insertRoundedImageIntoView("file://" + path,photoView);

        }
    }
    public File getCacheDir() {
        return cacheDir;
    }
}
