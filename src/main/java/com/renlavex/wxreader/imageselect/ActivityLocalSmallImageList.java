/*
 * Lets the user pick local images from a grid of all images or of one folder, with camera and
 * gallery entries at its head, and returns the chosen paths as a result extra. Setup builds an
 * "all images" folder whose list starts with those entries. initOver then starts a DCIM media scan
 * and a worker thread that queries MediaStore, appends every path to that list and groups paths by
 * parent folder name. It posts MSG_IMAGES_LOADED so the main thread recopies the current folder
 * into the grid's own list. The selection lives in the grid adapter, and every exit path returns
 * it.
 */
package com.renlavex.wxreader.imageselect;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 图片列表
 */
public class ActivityLocalSmallImageList extends ActivityFrame {
    /**
     * Request codes tie each startActivityForResult or requestPermissions call to its branch in
     * onActivityResult or onRequestPermissionsResult.
     */
    public static final int SELECT_PHOTO = 3022;//选择照片
    public static final int TAKE_PHOTO = 5022;//拍照
    public static final int REQUEST_CAMERA_PERMISSION = 1230;//相机权限
    public static final String FROM_CHAT = "fromChat";//从聊天界面跳转而来(int) 1:从聊天界面跳转而来
    public static final String LIMIT = "limit";//限制
    public static final String NO_TAKE_PICTURE = "noTakePicture";//没有头部的拍照按钮(boolean)
    public static final String SELECTED_IMAGES = "selectedImages";//已经选择的图片(List<String>)
    /**
     * The loader thread posts this code to the main-thread handler, and handleMyMessage reacts by
     * recopying the current folder into the grid.
     */
    private static final int MSG_IMAGES_LOADED = 4660;//图片列表已加载,刷新界面
    private GridView gridView;
    private TextView tvFilter;
    private TextView tvPreView;
    private List<ModelImageFolder> imageFolders;
    private AdapterLocalSmallImageList adapter;
    private int fromChat;//0:未知 1:从聊天界面跳转而来
    private int limit;//选择照片的限制
    private boolean noTakePicture;
    private List<String> allImages;//所有图片(头部含拍照、查看图库)
    private HashMap<String, List<String>> hashMap;//文件夹名 -> 图片列表
    private List<String> imagePaths;//本地图片列表路径
    private String photoName;//拍照图片路径
    private ModelImageFolder curFolder;//当前文件夹

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_image_list);
    }

    @Override
    protected void initValues() {
        fromChat = getIntent().getIntExtra(FROM_CHAT, 0);
        limit = getIntent().getIntExtra(LIMIT, 0);
        noTakePicture = getIntent().getBooleanExtra(NO_TAKE_PICTURE, false);
        // Both lists are synchronized because the loader thread appends to them while the main
        // thread copies from them.
        imageFolders = Collections.synchronizedList(new ArrayList<ModelImageFolder>());
        hashMap = new HashMap<>();
        imagePaths = new ArrayList<>();
        allImages = Collections.synchronizedList(new ArrayList<String>());
        // The two entries are stored as grid items and recognised by their exact text in the click
        // handler, so they must stay first and unchanged. With noTakePicture, the list starts with
        // only the gallery entry.
        if (!noTakePicture) {
            allImages.add("拍照");
        }
        allImages.add("查看图库");
        // allImages is also the backing list of the "all images" folder, so paths the loader
        // appends show up in that folder without rebuilding it. It stays first in imageFolders
        // because later folders are appended after it.
        ModelImageFolder folder = new ModelImageFolder();
        folder.setName("所有图片");
        folder.setImages(allImages);
        imageFolders.add(folder);
        curFolder = folder;
        // The grid shows imagePaths, a separate copy, so it changes only when the current folder
        // is explicitly recopied.
        imagePaths.addAll(curFolder.getImages());
        adapter = new AdapterLocalSmallImageList(imagePaths, mActivityFrame);
        // Paths passed back in are preselected, so reopening the picker keeps the earlier choice.
        ArrayList<String> selectedImages = getIntent().getStringArrayListExtra(SELECTED_IMAGES);
        if (selectedImages != null) {
            adapter.getSelectedImages().addAll(selectedImages);
        }
    }

    @Override
    protected void initViews() {
        gridView = findViewById(R.id.gridView);
        tvFilter = findViewById(R.id.tvFilter);
        tvPreView = findViewById(R.id.tvPreView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("本地图片");
        btnBack.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.VISIBLE);
        // With a limit, the label shows selected/limit, e.g. 2 of 9 gives "完成(2/9)"; without one
        // it shows only the count.
        if (limit > 0) {
            btnRight.setText("完成(" + adapter.getSelectedImages().size() + "/" + limit + ")");
        } else {
            btnRight.setText("完成(" + adapter.getSelectedImages().size() + ")");
        }
        tvPreView.setText("预览(" + adapter.getSelectedImages().size() + ")");

    }

    @Override
    protected void setListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries are told apart by their text: the camera entry, the gallery entry, or
                // else a real file path.
                if (imagePaths.get(position).equals("拍照")) {
                    // The photo would become one more selection, so the camera isn't opened once
                    // the limit is reached.
                    if (limit > 0 && adapter.getSelectedImages().size() >= limit) {
                        MethodsUtil.showToast("最多只能选择" + limit + "张");
                        return;
                    }
                    if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The name is the current time in milliseconds. It is kept in a field and
                        // saved with the instance state because onActivityResult learns only
                        // success, not the path.
                        photoName = ConstantsUtil.IMAGE_CACHE_DIR + System.currentTimeMillis() + ".jpg";
                        if (BusinessUtil.getSdkInt() < 24) {//7.0以下
                            //把文件地址转换成Uri格式
                            Uri photoUri = Uri.fromFile(new File(photoName));
                            //设置系统相机拍摄照片完成后图片文件的存放地址
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        } else {
                            File file = new File(photoName);
                            Uri photoUri = FileProvider.getUriForFile(MyApp.mInstance, MyApp.mInstance.getPackageName() + ".fileprovider", file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        }
                        startActivityForResult(intent, TAKE_PHOTO);
                    } else {
                        // Without the permission, onRequestPermissionsResult handles the outcome
                        // and opens the camera there if it is granted.
                        String neededPermissions[] = {Manifest.permission.CAMERA};
                        requestPermissions(neededPermissions, REQUEST_CAMERA_PERMISSION);
                    }
                } else if (imagePaths.get(position).equals("查看图库")) {
                    // ACTION_GET_CONTENT is tried first. If starting it throws, ACTION_PICK on the
                    // external images collection is tried, and a toast appears only when both
                    // fail. Either way the result arrives as SELECT_PHOTO.
                    try {//打开本地照片
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, SELECT_PHOTO);
                    } catch (Exception e) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, SELECT_PHOTO);
                        } catch (Exception e1) {
                            e.printStackTrace();
                            MethodsUtil.showToast("没有找到选择图片的程序");
                        }
                    }
                } else {
                    // A tap toggles the path, and the limit is checked only when adding, so
                    // removing always works. With limit 3 and three paths chosen, tapping a new
                    // one toasts and returns, while tapping a chosen one drops the count to 2.
                    if (adapter.getSelectedImages().contains(imagePaths.get(position))) {
                        adapter.getSelectedImages().remove(imagePaths.get(position));
                    } else {
                        if (limit > 0 && adapter.getSelectedImages().size() >= limit) {
                            MethodsUtil.showToast("最多只能选择" + limit + "张");
                            return;
                        }
                        adapter.getSelectedImages().add(imagePaths.get(position));
                    }
                    // Redraws the selection marks and then refreshes both counters to match.
                    adapter.notifyDataSetChanged();
                    if (limit > 0) {
                        btnRight.setText("完成(" + adapter.getSelectedImages().size() + "/" + limit + ")");
                    } else {
                        btnRight.setText("完成(" + adapter.getSelectedImages().size() + ")");
                    }
                    tvPreView.setText("预览(" + adapter.getSelectedImages().size() + ")");
                }
            }
        });
        tvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog(mActivityFrame);
            }
        });
        tvPreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getSelectedImages().size() == 0) {
                    MethodsUtil.showToast("您还没选择照片");
                    return;
                }
                Intent intent = new Intent(mActivityFrame, ActivityLocalBigImageList.class);
                // The selection goes in as the big list's IMAGES extra. LIMIT isn't set, so that
                // screen reads 0 and shows the bare count.
                intent.putExtra(ActivityLocalBigImageList.IMAGES, (Serializable) (adapter.getSelectedImages()));
                startActivity(intent);
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Done returns the selection with RESULT_OK whatever fromChat holds, unlike back
                // navigation.
                intent.putExtra(SELECTED_IMAGES, (Serializable) adapter.getSelectedImages());
                setResult(RESULT_OK, intent);
                finish();

            }
        });
    }

    @Override
    protected void setAdapters() {
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        // The scan request goes out first, and the worker loads after a 200 ms pause. An interrupt
        // during the pause skips both the load and the final refresh.
        allScan();
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(200);
                    getImageList();
                    // This final message also shows the rows added since the last 1000-row
                    // refresh.
                    mHandler.sendEmptyMessage(MSG_IMAGES_LOADED);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void handleMyMessage(Message msg) {
        super.handleMyMessage(msg);
        // Runs on the main thread for both the periodic refreshes and the final one. Each hides
        // the progress bar and replaces the grid list with a fresh copy of the current folder.
        if (msg.what == MSG_IMAGES_LOADED) {
            if (curFolder == null) {
                return;
            }
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            imagePaths.clear();
            imagePaths.addAll(curFolder.getImages());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 扫描相册目录,刷新媒体库
     */
    public void allScan() {
        MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/"}, null, null);
    }

    //读取本地图片,并按文件夹分组
    private void getImageList() {
        // Rows come newest first by modification date, so every folder list and allImages keep
        // that order.
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};
        Cursor mCursor = MyApp.mInstance.getContentResolver().query(mImageUri,
                columns,
                null,
                null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (mCursor != null) {
            List<ModelImageFolder> folders = new ArrayList<>();
            // On an empty cursor the position equals the count of 0, so the loop doesn't run.
            mCursor.moveToFirst();
            while (mCursor.getPosition() != mCursor.getCount()) {
                // Leaving the screen stops the scan early, but the folders found so far are still
                // sorted and added.
                if (isFinishing()) {
                    break;
                }
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                int size = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                // Each skip must advance the cursor itself because continue jumps past the
                // moveToNext below.
                if (size <= 0) {
                    mCursor.moveToNext();
                    continue;
                }
                String[] array = path.split(File.separator);
                if (array.length < 2) {
                    mCursor.moveToNext();
                    continue;
                }
                // The folder is the path's parent directory name, e.g.
                // "/storage/emulated/0/DCIM/Camera/a.jpg" gives "Camera". Grouping uses that name
                // alone, so two directories with the same last segment share one folder.
                String folderName = array[array.length - 2];
                // hashMap holds the very list each folder model holds, so later paths for that
                // name land in the folder directly.
                List<String> images = hashMap.get(folderName);
                if (images == null) {
                    images = new ArrayList<>();
                    ModelImageFolder folder = new ModelImageFolder();
                    folder.setName(folderName);
                    folder.setImages(images);
                    // New folders wait in a local list and join imageFolders only after the loop,
                    // so a filter dialog opened during loading lists just "all images".
                    folders.add(folder);
                    hashMap.put(folderName, images);
                }
                images.add(path);
                allImages.add(path);
                mCursor.moveToNext();
                // After the move, the position counts the rows passed. At 1000, 2000 and so on a
                // refresh is posted, so a large library appears in stages. Skipped rows continue
                // before this check and never trigger it.
                if (mCursor.getPosition() % 1000 == 0) {
                    mHandler.sendEmptyMessage(MSG_IMAGES_LOADED);
                }
            }
            mCursor.close();
            // The sorted folders are appended after "all images", which stays first.
            MethodsUtil.sortImageFolderByName(folders);
            imageFolders.addAll(folders);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted camera permission opens the camera exactly as the grid's camera entry does,
        // with a new timestamped photoName.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoName = ConstantsUtil.IMAGE_CACHE_DIR + System.currentTimeMillis() + ".jpg";
            if (BusinessUtil.getSdkInt() < 24) {//7.0以下
                //把文件地址转换成Uri格式
                Uri photoUri = Uri.fromFile(new File(photoName));
                //设置系统相机拍摄照片完成后图片文件的存放地址
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            } else {
                File file = new File(photoName);
                Uri photoUri = FileProvider.getUriForFile(MyApp.mInstance, MyApp.mInstance.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
            startActivityForResult(intent, TAKE_PHOTO);
        } else {
            // If the permission is not granted, a dialog offers this app's system details screen,
            // opened through a "package:" Uri, where the permission can be changed.
            String msg = "\n" + getString(R.string.app_name) + "需要获取相机权限才能使用拍照功能。\n\n请点击下个界面中的\"权限\"进行设置。\n";
            DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg, "去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }, "取消", null, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result carries no path, so the photoName stored before launching is added,
        // and the picker returns at once with the whole selection.
        if (resultCode == RESULT_OK && requestCode == TAKE_PHOTO) {
            MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()}, null, null);
            adapter.getSelectedImages().add(photoName);
            Intent intent = new Intent();
            intent.putExtra(SELECTED_IMAGES, (Serializable) adapter.getSelectedImages());
            setResult(RESULT_OK, intent);
            finish();
        } else if (resultCode == RESULT_OK && requestCode == SELECT_PHOTO) {
            // The gallery returns a content Uri, which is resolved to a file path. If that gives
            // null, the picker stays open and shows a toast.
            Uri selectedImage = data.getData();
            String photoPath = MethodsUtil.getPhotoPathFromContentUri(mActivityFrame, selectedImage);
            if (photoPath != null) {
                adapter.getSelectedImages().add(photoPath);
                Intent intent = new Intent();
                intent.putExtra(SELECTED_IMAGES, (Serializable) adapter.getSelectedImages());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                MethodsUtil.showToast("获取图片路径失败");
            }
        }
    }


    /**
     * 显示图片文件夹筛选dialog
     */
    private void showFilterDialog(Activity act) {
        final Dialog dialog = new Dialog(act, R.style.dialog_1);
        LayoutInflater inflater = LayoutInflater.from(act);
        View selectView = inflater.inflate(R.layout.view_dialog_image_filter_list, null);
        // The dialog is as wide as the screen and three quarters of its height.
        int height = MethodsUtil.getScreenHeight() * 3 / 4;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth(), height);
        dialog.addContentView(selectView, params);
        // A tap on the root view, away from the list rows, closes the dialog.
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ListView view = selectView.findViewById(R.id.listView);
        // The list is a snapshot of imageFolders at opening time, and clicked positions index this
        // snapshot. Folders the loader adds later appear only in a dialog opened afterwards.
        final List<ModelImageFolder> folders = new ArrayList<>();
        folders.addAll(this.imageFolders);
        AdapterLocalImageFilterList adapter = new AdapterLocalImageFilterList(folders, act);
        view.setAdapter(adapter);
        adapter.setCurFolder(curFolder);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching folders recopies that folder's paths into the grid list and puts the
                // folder's display name on the filter button.
                ActivityLocalSmallImageList.this.curFolder = folders.get(position);
                ActivityLocalSmallImageList.this.imagePaths.clear();
                ActivityLocalSmallImageList.this.imagePaths.addAll(ActivityLocalSmallImageList.this.curFolder.getImages());
                ActivityLocalSmallImageList.this.adapter.notifyDataSetChanged();
                tvFilter.setText(ActivityLocalSmallImageList.this.curFolder.getDisplayName());
                dialog.dismiss();
            }
        });
        //显示在筛选按钮上方
        int[] loc = new int[2];
        // The window is anchored top-left and its top is placed the dialog height, plus the status
        // bar height, above the filter button. With the button at y 1800, a 1500-pixel dialog and
        // a 60-pixel status bar, y is 240.
        tvFilter.getLocationOnScreen(loc);
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.gravity = Gravity.LEFT | Gravity.TOP;
        wl.y = loc[1] - height - MethodsUtil.getStatusBarHeight(act);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // photoName must outlive recreation while the camera app is in front, or onActivityResult
        // would add a null path.
        outState.putString("photoName", photoName);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoName = savedInstanceState.getString("photoName");
    }

    @Override
    public void onBackPressed() {
        // Back returns the selection as a result unless the screen was opened from chat (fromChat
        // 1). In that case it just finishes.
        if (fromChat != 1) {
            Intent intent = new Intent();
            intent.putExtra(SELECTED_IMAGES, (Serializable) adapter.getSelectedImages());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

}
