/*
 * Shows the device's photos in a three-column grid, grouped into folders that a popup list
 * switches between, and hands camera, preview, select, send and back actions to the host activity.
 * onCreateView runs initUI, which builds the views and adapters, then loadData, which scans the
 * media store on a worker thread into a map of folders keyed by directory path plus one all-photos
 * entry. The worker reports to handleMessage on the main thread: message 0 redraws an early batch
 * of 18 paths, and message 1 builds the folder popup and switches to the all-photos folder. The
 * host activity keeps the set of selected photos; this fragment only reads that set to draw
 * checkmarks and to label the preview and send buttons.
 */
package com.welmelin.welmelin.activity.publish;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.model.OnBackPressedListener;
import com.welmelin.welmelin.model.PhotoFolder;
import com.welmelin.welmelin.util.GetFocus4Edit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements Handler.Callback so the scan thread's messages land in handleMessage, and
 * OnBackPressedListener so back presses can be routed to onBackPressed while the folder popup is
 * open.
 */
public class PhotoGalleryFragment extends Fragment implements Handler.Callback, OnBackPressedListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Host callbacks. This is set in onAttach and again in onCreateView, and cleared when the view
     * is destroyed and on detach.
     */
    private PublishFragmentInteractionListener mListener;

    private View mRootView;
    private RelativeLayout mTopView;
    private ImageView mBackBtn;
    private GridView mPhotoGridView;
    private ArrayList<String> mAllPhotoPaths;
    /**
     * Paths the grid shows. At first this holds the worker's early batch; after switchToFolder it
     * holds the list of whichever folder was picked.
     */
    private ArrayList<String> mUsingPhotoPaths;
    /**
     * Folders keyed by parent directory path, plus one pseudo folder keyed by allPhotosFolder.
     * Both the scan thread and addPhotoPath write to it.
     */
    private HashMap<String, PhotoFolder> mPhotoFolders = new HashMap<>();

    private TextView mGalleryButton;
    private TextView mPreviewButton;
    private TextView mSendButton;
    private RelativeLayout mBottomView;

    /**
     * Created in loadData on the main thread, so messages the worker sends are handled there.
     */
    private Handler mHandler;

    private PhotoAdapter dataAdapter;
    private FolderAdapter folderAdapter;
    ListPopupWindow mPopupWindow;
    /**
     * Folder keys in popup order. The all-photos key is added first during the scan, so it heads
     * the list unless addPhotoPath later inserts a new directory at index 0.
     */
    private ArrayList<String> mAllFolderNames = new ArrayList<>();
    /**
     * Key of the all-photos pseudo folder. initUI sets it to a slash followed by the all-photos
     * string.
     */
    private String allPhotosFolder = "";
    /**
     * Tracked by hand because the gallery button toggles the popup and onBackPressed must know
     * whether it is open.
     */
    private Boolean mPopupWindowIsShowing = false;

    public PhotoGalleryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PhotoGalleryFragment.
     */
    public static PhotoGalleryFragment newInstance(String param1, String param2) {
        PhotoGalleryFragment fragment = new PhotoGalleryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_photo_gallery, container, false);
        // onDestroyView drops the listener; a view made again takes it back from the host.
        mListener = (PublishFragmentInteractionListener) getActivity();
        // initUI must run before loadData, because the scan thread reads allPhotosFolder and
        // appends to mUsingPhotoPaths, and both are set up in initUI.
        initUI();
        loadData();
        return mRootView;
    }

    /**
     * Drops click listeners and view references so the fragment does not keep the old view alive.
     * A null mGalleryButton is what handleMessage checks to ignore a late scan result.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTopView.setOnClickListener(null);
        mBackBtn.setOnClickListener(null);
        mPhotoGridView.setOnItemClickListener(null);
        mGalleryButton.setOnClickListener(null);
        mPreviewButton.setOnClickListener(null);
        mSendButton.setOnClickListener(null);
        mTopView = null;
        mBackBtn = null;
        mPhotoGridView = null;
        mGalleryButton = null;
        mPreviewButton = null;
        mSendButton = null;
        mListener = null;
        if(mPopupWindow != null) {
            // Unanchoring keeps the popup from holding on to the old bottom bar.
            mPopupWindow.setAnchorView(null);
            mPopupWindow = null;
        }
    }

    /**
     * Forwards the tapped path to the host, then reads the host's selection size after that call,
     * so the buttons show the updated count. With 3 photos selected, preview reads as the preview
     * string plus (3) and send as the send string plus (3/9); with none, both buttons are hidden.
     */
    public void onPhotoSelected(String photoPath) {
        if (mListener != null) {
            mListener.onPhotoSelectButtonClick(photoPath);
        }
        if (((ActPublishNew) getActivity()).getSelectedPhotos().size() == 0) {
            mPreviewButton.setVisibility(View.INVISIBLE);
            mSendButton.setVisibility(View.INVISIBLE);
        } else {
            mPreviewButton.setVisibility(View.VISIBLE);
            String previewButtonTitle = getString(R.string.preview) + "(" + ((ActPublishNew) getActivity()).getSelectedPhotos().size() + ")";
            mPreviewButton.setText(previewButtonTitle);
            mSendButton.setVisibility(View.VISIBLE);

            mSendButton.setEnabled(true);
            String sendButtonTitle = getString(R.string.send_button_title_in_gallery) + "(" + ((ActPublishNew) getActivity()).getSelectedPhotos().size() + "/9" + ")";
            mSendButton.setText(sendButtonTitle);
        }
    }

    /**
     * Fails at attach time if the host cannot receive the callbacks, since the grid and the
     * buttons call into it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PublishFragmentInteractionListener) {
            mListener = (PublishFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PublishFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Shows and labels the buttons when the host already holds a selection. With no selection it
     * leaves their visibility as it is.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (((ActPublishNew) getActivity()).getSelectedPhotos().size() > 0) {
            mPreviewButton.setVisibility(View.VISIBLE);
            String previewButtonTitle = getString(R.string.preview) + "(" + ((ActPublishNew) getActivity()).getSelectedPhotos().size() + ")";
            mPreviewButton.setText(previewButtonTitle);
            mSendButton.setVisibility(View.VISIBLE);
            mSendButton.setEnabled(true);
            String sendButtonTitle = getString(R.string.send_button_title_in_gallery) + "(" + ((ActPublishNew) getActivity()).getSelectedPhotos().size() + "/9" + ")";
            mSendButton.setText(sendButtonTitle);
        }
    }

    /**
     * Runs on the main thread. Returning false lets the Handler fall through to its own
     * handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // A scan that ends after the view is gone has no grid or popup to fill.
        if (mGalleryButton == null) {
            return false;
        }
        // Message 1 means the scan finished, so the popup is built and then the all-photos folder
        // is shown. Any other what (the scan sends 0) only redraws the early batch already
        // appended to mUsingPhotoPaths.
        if (msg.what == 1) {
            initPopWindow();
            // The early batch is cleared before switching. switchToFolder then points
            // mUsingPhotoPaths at the all-photos folder's list, or leaves it empty if no photo was
            // found.
            mUsingPhotoPaths.clear();
            switchToFolder(allPhotosFolder);
        } else {
            dataAdapter.notifyDataSetChanged();
        }
        return false;
    }

    /**
     * Unknown keys are ignored. The button text set here also decides whether the grid adds its
     * camera slot, since PhotoAdapter compares that text with the all-photos string.
     */
    public void switchToFolder(String folder) {
        PhotoFolder photoFolder = mPhotoFolders.get(folder);
        if (photoFolder != null) {
            mUsingPhotoPaths = photoFolder.getFiles();
            dataAdapter.notifyDataSetChanged();
            mGalleryButton.setText(photoFolder.getName());
        }
    }

    /**
     * Skipped while the activity is finishing. It also reveals the bottom bar that initUI hides,
     * so the gallery button is only usable once the folder list exists.
     */
    public void initPopWindow() {
        if(!getActivity().isFinishing()) {
            mBottomView.setVisibility(View.VISIBLE);
            mGalleryButton.setEnabled(true);

            mPopupWindow = new ListPopupWindow(getActivity());
            mPopupWindow.setBackgroundDrawable(new ColorDrawable());
            mPopupWindow.setAdapter(new FolderAdapter());
            // 获取屏幕宽度填满整个屏幕
            int sWidthPix = getResources().getDisplayMetrics().widthPixels;
            // A width of -1 means match parent. The height is the screen width plus 100 pixels,
            // for example 1180 on a 1080-pixel-wide screen.
            mPopupWindow.setContentWidth( -1 );
            mPopupWindow.setHeight( sWidthPix + 100 );
            // 对齐到底部栏
            mPopupWindow.setAnchorView( mBottomView );
            // Modal, so the popup takes touches while it is open.
            mPopupWindow.setModal( true );
            mGalleryButton.setEnabled(true);
            mPopupWindow.setOnItemClickListener( new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick( AdapterView<?> parent , View v , int position , long id ) {
                    // Items are PhotoFolder values from FolderAdapter.getItem. Switching by their
                    // key both refills the grid and renames the button.
                    PhotoFolder folder = ( PhotoFolder ) parent.getAdapter() .getItem( position );
                    switchToFolder(folder.getFolder());
                    mPopupWindowIsShowing = false;
                    mPopupWindow.dismiss();
                }
            } );
        }
    }

    /**
     * Without mounted external storage this only shows a toast, so no handler or thread is made
     * and the bottom bar stays hidden.
     */
    private void loadData() {
        if( !Environment.getExternalStorageState() .equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.no_sd_card_installed, Toast.LENGTH_SHORT).show();
        } else {
            mHandler = new Handler(this);
            // Taken here, as the fragment may be detached before the thread queries.
            final ContentResolver resolver = getActivity().getContentResolver();
            // 使用子线程读图片
            new Thread( new Runnable() {
                @Override
                public void run() {
                    // 查询图片的路径和修改时间
                    String[] columns = {
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DATE_MODIFIED
                    };

                    // 按修改时间逆序排列
                    Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                            MediaStore.Images.Media.DATE_MODIFIED + " DESC" );

                    // 如果读取成功，并且图片不为空 则存入到图片路径列表中
                    int dataIndex = cursor != null ? cursor .getColumnIndex( MediaStore.Files.FileColumns.DATA ) : -1;
                    while ( cursor != null && cursor.moveToNext()) {
                        String photopath = cursor.getString( dataIndex );
                        if( photopath != null && !photopath.isEmpty()) {
                            // 检查图片是否损坏
                            File file = new File(photopath);
                            // Missing or zero-length files are skipped and join no folder.
                            if(!file.exists() || file.length() == 0) {
                                continue;
                            }
                            // Only the first 18 valid paths go straight into the grid list; given
                            // the sort, these are the newest. Message 0 fires once, when the 18th
                            // arrives. With fewer photos, only the final message 1 is sent.
                            if(mUsingPhotoPaths.size() < 18) {
                                mUsingPhotoPaths.add(photopath);
                                if (mUsingPhotoPaths.size() == 18) {
                                    mHandler.sendEmptyMessage(0);
                                }
                            }
                            // “全部图片”作为fake folder
                            PhotoFolder tmpAllPhotosFolder = mPhotoFolders.get(allPhotosFolder);
                            // Created lazily on the first valid photo, so its key becomes the
                            // first entry of mAllFolderNames.
                            if(tmpAllPhotosFolder == null) {
                                tmpAllPhotosFolder = new PhotoFolder();
                                mPhotoFolders.put(allPhotosFolder, tmpAllPhotosFolder);
                                tmpAllPhotosFolder.setFolder(allPhotosFolder);
                                mAllFolderNames.add(allPhotosFolder);
                            }
                            tmpAllPhotosFolder.addFile(photopath);
                            // 解析路径，查找父目录名
                            String folder = new File(photopath).getParentFile().getAbsolutePath();
                            if (!mPhotoFolders.containsKey(folder)) {
                                PhotoFolder photoFolder = new PhotoFolder();
                                photoFolder.setFolder(folder);
                                photoFolder.addFile(photopath);
                                mPhotoFolders.put(folder, photoFolder);
                                mAllFolderNames.add(folder);
                            } else {
                                PhotoFolder photoFolder = mPhotoFolders.get(folder);
                                photoFolder.addFile(photopath);
                            }
                        }
                    }
                    if (cursor != null) {
                        cursor .close();
                    }

                    // 删除空文件夹
                    for(String folder:mPhotoFolders.keySet()) {
                        PhotoFolder photoFolder = mPhotoFolders.get(folder);
                        if(photoFolder.getCount() == 0) {
                            mPhotoFolders.remove(folder);
                        }
                    }

                    // Sent after the cursor is closed and the map is complete, so handleMessage
                    // builds the popup from the full folder list.
                    mHandler.sendEmptyMessage(1);
                }
            }).start();
        }
    }
    private void initUI() {
        // addPhotoPath builds this same key from the same string resource, so the two must stay in
        // step.
        allPhotosFolder = "/" + getString(R.string.all_photos_folder);
        // 标题栏
        mTopView = (RelativeLayout) mRootView.findViewById(R.id.top);
        mBackBtn = (ImageView) mRootView.findViewById(R.id.back_button);

        // 图片显示区
        mPhotoGridView = (GridView) mRootView.findViewById(R.id.gv_photo);
        // 快捷按钮
        mBottomView = (RelativeLayout) mRootView.findViewById(R.id.bottom);
        mGalleryButton = (TextView) mRootView.findViewById(R.id.gallery_button);
        mPreviewButton = (TextView) mRootView.findViewById(R.id.preview_button);
        mSendButton = (TextView) mRootView.findViewById(R.id.send_button);

        // Hidden until initPopWindow runs after the scan.
        mBottomView.setVisibility(View.INVISIBLE);
        TextView titleView = (TextView) mRootView.findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.select_photos));


        mAllPhotoPaths = new ArrayList<String>();
        mUsingPhotoPaths = new ArrayList<String>();

        dataAdapter = new PhotoAdapter();
        mPhotoGridView .setAdapter(dataAdapter);

        mGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the scan has built the popup.
                if(mPopupWindow != null) {
                    if (mPopupWindowIsShowing) {
                        mPopupWindow.dismiss();
                        mPopupWindowIsShowing = false;
                    } else {
                        mPopupWindow.show();
                        mPopupWindowIsShowing = true;
                    }
                }
            }
        });
        mPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes no path list and index 0, unlike grid taps, which pass the current
                // folder's list.
                PhotoGalleryFragment.this.mListener.startPreview(null, 0, false);
            }
        });
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoGalleryFragment.this.mListener.onSendButtonClick();
            }
        });
        mTopView .setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Tapping the title bar scrolls the grid back to the first cell.
                mPhotoGridView .setSelection( 0 );
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onBackButtonClick();
                }
            }
        });
        // Tapping a cell, not its checkbox, opens the camera or the preview. The all-photos test
        // here matches the one in PhotoAdapter, so positions and indices line up.
        mPhotoGridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent , View view , int position , long id ) {
                /*
                   如果是第一个选项是“拍摄”
                   如果点查看的话，第一个位点被放空
                 */
                if(mGalleryButton.getText().equals(getString(R.string.all_photos_folder)) && position == 0) {
                    mListener.takeCamera();
                } else if(mGalleryButton.getText().equals(getString(R.string.all_photos_folder))) {
                    // In all-photos mode slot 0 is the camera, so grid positions run one ahead of
                    // list indices. For example, tapping position 2 previews mUsingPhotoPaths
                    // index 1.
                    mListener.startPreview(mUsingPhotoPaths, position - 1, false);
                } else {
                    mListener.startPreview(mUsingPhotoPaths, position, false);
                }
            }
        });
    }

    /**
     * Returns true only when the popup was open and has now been closed, leaving every other back
     * press to the host.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (mPopupWindowIsShowing) {
            mPopupWindow.dismiss();
            mPopupWindowIsShowing = false;
            handled = true;
        }
        return handled;
    }

    /**
     * Redraws the grid's checkmarks from the host's selection and relabels the buttons the same
     * way onPhotoSelected does.
     */
    public void refresh() {
        if(dataAdapter != null) {
            dataAdapter.notifyDataSetChanged();
        }
        if (((ActPublishNew) getActivity()).getSelectedPhotos().size() == 0) {
            mPreviewButton.setVisibility(View.INVISIBLE);
            mSendButton.setVisibility(View.INVISIBLE);
        } else {
            mPreviewButton.setVisibility(View.VISIBLE);
            String previewButtonTitle = getString(R.string.preview) + "(" + ((ActPublishNew) getActivity()).getSelectedPhotos().size() + ")";
            mPreviewButton.setText(previewButtonTitle);
            mSendButton.setVisibility(View.VISIBLE);
            mSendButton.setEnabled(true);
            String sendButtonTitle = getString(R.string.send_button_title_in_gallery) + "(" + ((ActPublishNew) getActivity()).getSelectedPhotos().size() + "/9" + ")";
            mSendButton.setText(sendButtonTitle);
        }
    }

    /**
     * Puts a new path at the front of the all-photos folder and of its directory's folder, so it
     * shows first. Null or empty paths are ignored. Before the scan has built the all-photos
     * folder, only the directory folder receives the path.
     */
    public void addPhotoPath(String path) {
        if(path != null && !path.isEmpty()) {
            PhotoFolder tmpAllPhotosFolder = mPhotoFolders.get("/" + getString(R.string.all_photos_folder));
            if(tmpAllPhotosFolder != null) {
                tmpAllPhotosFolder.addFile(0, path);
            }
            String folderName = new File(path).getParentFile().getAbsolutePath();
            if(!mPhotoFolders.containsKey(folderName)) {
                PhotoFolder photoFolder = new PhotoFolder();
                photoFolder.setFolder(folderName);
                photoFolder.addFile(path);
                mPhotoFolders.put(folderName, photoFolder);
                // A new directory goes to index 0 of mAllFolderNames, ahead of the all-photos
                // entry in the popup.
                mAllFolderNames.add(0, folderName);
            } else {
                PhotoFolder photoFolder = mPhotoFolders.get(folderName);
                photoFolder.addFile(0, path);
            }
            if(dataAdapter != null) {
                dataAdapter.notifyDataSetChanged();
            }
            if(folderAdapter != null) {
                folderAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Backs the folder popup. Rows follow the order of mAllFolderNames, and each row's data is
     * looked up in mPhotoFolders.
     */
    class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAllFolderNames.size();
        }

        @Override
        public PhotoFolder getItem( int position ) {
            return mPhotoFolders.get(mAllFolderNames.get(position));
        }

        @Override
        public long getItemId( int position ) {
            return 0;
        }

        @Override
        public View getView( int position, View convertView , ViewGroup parent ) {
            ViewHolder holder;
            // Inflates and tags a holder only for new rows; recycled rows reuse the holder stored
            // in their tag.
            if ( convertView == null ) {
                convertView = LayoutInflater.from(PhotoGalleryFragment.this.getActivity())
                        .inflate(R.layout.layout_gallery_folder , parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            PhotoFolder folder = getItem( position );
            // The thumbnail is the folder's first image, decoded at 80 dp square.
            Uri uri = Uri.fromFile(new File(folder.getFirstImagePath()));
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(GetFocus4Edit.dp2px(getContext(),80), GetFocus4Edit.dp2px(getContext(), 80)))
                    .build();
            // Passing the old controller lets Fresco reuse it when a recycled row is bound again.
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.folderImage.getController());
            DraweeController draweeController = controllerBuilder.setImageRequest(imageRequest).build();
            holder.folderImage.setController(draweeController);

            holder.folderName.setText(folder.getName());
            holder.folderCount.setText(String.valueOf(folder.getCount()));
            // 选中文件夹面前打√
            if (PhotoGalleryFragment.this.mGalleryButton.getText().toString().equals(folder.getName())) {
                holder.checkbox.setVisibility(View.VISIBLE);
            } else {
                holder.checkbox.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView checkbox;
            SimpleDraweeView folderImage;
            TextView folderCount;
            TextView folderName;

            public ViewHolder( View convertView ) {
                checkbox = (ImageView) convertView .findViewById( R.id.check_box );
                folderImage = (SimpleDraweeView) convertView .findViewById( R.id .image_view );
                folderCount = (TextView) convertView.findViewById( R .id.folder_count );
                folderName = (TextView) convertView.findViewById( R .id .folder_name );
            }
        }
    }

    /**
     * Grid adapter over mUsingPhotoPaths. When the gallery button shows the all-photos name, it
     * adds a camera cell at position 0, which getItem reports as an empty string.
     */
    class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if(mGalleryButton.getText().equals(getString(R.string.all_photos_folder))) {
                return mUsingPhotoPaths.size() + 1;
            } else {
                return mUsingPhotoPaths.size();
            }
        }

        @Override
        public String getItem(int position) {
            // 如果是全部图片，位置0留给拍摄。
            if (mGalleryButton.getText().equals(getString(R.string.all_photos_folder))) {
                if(position > 0) {
                    return mUsingPhotoPaths.get(position-1);
                } else {
                    return "";
                }
            } else {
                return mUsingPhotoPaths.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Cells are sized only when inflated, and the width is kept in the holder so recycled
            // cells do not recompute it.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(PhotoGalleryFragment.this.getActivity()).inflate(R.layout.photo_gallery_item, parent, false);
                int width = GetFocus4Edit.getScreenWidth(PhotoGalleryFragment.this.getActivity());
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                // Three square columns. On a 1080-pixel screen where 4 dp is 12 pixels, each cell
                // is (1080 - 12) / 3 = 356 pixels.
                int itemWidth = (width - GetFocus4Edit.dp2px(getActivity(), 4))/3;
                if(layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(itemWidth, itemWidth);
                } else {
                    layoutParams.height = itemWidth;
                    layoutParams.width = itemWidth;
                }
                convertView.setLayoutParams(layoutParams);
                holder.ivPic = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
                holder.checkbox = (SimpleDraweeView) convertView.findViewById(R.id.checkbox);
                holder.itemWidth = itemWidth;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 图片
            Uri uri;
            String photoPath = getItem(position);
            // An empty path is the camera cell. It is drawn from a drawable resource and fitted
            // inside the cell rather than cropped.
            if(photoPath.isEmpty()) {
                uri = (new Uri.Builder())
                    .scheme("res")
                    .path(String.valueOf(R.drawable.take_photo))
                    .build();
                holder.ivPic.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
            } else {
                uri = Uri.fromFile(new File(getItem(position)));
                holder.ivPic.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            }
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
            // 相册缩放
            if(!uri.getPath().isEmpty()) {
                // Asks Fresco to decode near cell size instead of at full resolution.
                imageRequestBuilder.setResizeOptions(new ResizeOptions(holder.itemWidth, holder.itemWidth));
            }
            ImageRequest imageRequest = imageRequestBuilder.build();
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.ivPic.getController());
            DraweeController draweeController = controllerBuilder.setImageRequest(imageRequest).build();
            holder.ivPic.setController(draweeController);

            Uri.Builder builder = new Uri.Builder();
            // Checkmark state is read from the host's selection on every bind, so
            // notifyDataSetChanged is enough to update it.
            if(((ActPublishNew)getActivity()).getSelectedPhotos().contains(getItem(position))) {
                uri = builder
                        .scheme("res")
                        .path(String.valueOf(R.drawable.multi_photo_checkbox_checked))
                        .build();
            } else {
                uri = builder
                        .scheme("res")
                        .path(String.valueOf(R.drawable.multi_photo_checkbox_normal))
                        .build();
            }
            holder.checkbox.setImageURI(uri);
            // Set on every bind so a recycled cell's checkbox uses its current position. After the
            // host handles the tap, the grid redraws to flip the checkmark.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String photoPath = getItem(position);
                    onPhotoSelected(photoPath);
                    notifyDataSetChanged();
                }
            });
            // The camera cell gets no checkbox.
            if(getItem(position).isEmpty()) {
                holder.checkbox.setVisibility(View.INVISIBLE);
            } else {
                holder.checkbox.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Holds a cell's image and checkbox views plus the pixel size computed when the cell was
         * inflated.
         */
        class ViewHolder {
            public SimpleDraweeView checkbox;
            public SimpleDraweeView ivPic;
            int itemWidth = 0;
        }
    }

}
