/*
 * Publishes a post with photos in the background: one upload-token request, one upload per photo,
 * then a single add-post request. onHandleIntent reads the photo map from the intent,
 * publishPictures fetches an upload token synchronously, and upImg compresses photos flagged as
 * not yet compressed, keys each by its content Etag and queues it on an UploadManager. Every
 * completion handler updates one shared UploadFile tally, and the handler that brings the tally up
 * to the photo count either broadcasts failure or calls post. broadcastResult reports each stage
 * under the SERVICE_PUBLISH action and stops the service on success or failure.
 */
package com.welmelin.welmelin.activity.publish;

import android.app.IntentService;
import android.content.Intent;

import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.action.IFNetworkResponseHandler;
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.model.SimpleModel;
import com.tortemex.sdk.util.MULog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.Etag;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.Getuploadtoken;
import com.welmelin.welmelin.model.PublishReturn;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * IntentService hands intents to onHandleIntent one at a time on a single worker thread.
 */
public class ServicePublish extends IntentService {
    private static final String TAG = "ServicePublish";
    /**
     * Serves both as the action onHandleIntent accepts and as the action of every status
     * broadcast, so the request and its status share one name.
     */
    public static final String SERVICE_PUBLISH = "SERVICE_PUBLISH";
    /**
     * Values for the broadcast "result" extra. START is sent first, while SUCCEED and FAIL end the
     * run and make broadcastResult stop the service.
     */
    public static final String SERVICE_PUBLISH_START = "SERVICE_PUBLISH_START";
    public static final String SERVICE_PUBLISH_SUCCEED = "SERVICE_PUBLISH_SUCCEED";
    public static final String SERVICE_PUBLISH_FAIL = "SERVICE_PUBLIS_FAIL";
    /**
     * Path actually uploaded for the photo being queued: the original path, or the original plus
     * "compressed" when a compressed copy was made.
     */
    private String finalPath;
    /**
     * First key of the PhotoPathList map, sent as "filePath" in every broadcast so receivers can
     * tie each status to this publish.
     */
    private String firstFilePath = "";

    /**
     * Maps each upload key (the file's Etag) back to the uploaded path, because a completion
     * handler receives only the key but needs the file to read its geo degree and size.
     */
    private HashMap<String, String> keyToPathMap = new HashMap<String, String>();

    public ServicePublish() {
        super("ServicePublish");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MULog.d(TAG, "ServicePublish");
        // Intents with any other action are ignored, and a null action would throw here.
        if (intent.getAction().equals(SERVICE_PUBLISH)) {
            // PhotoPathList maps each photo path to a flag telling whether it is already
            // compressed. Its first key must be stored before publishPictures sends START, because
            // every broadcast carries firstFilePath.
            firstFilePath = (String) ((HashMap) intent.getSerializableExtra("PhotoPathList")).keySet().toArray()[0];
            publishPictures(intent);
        }
    }

    /**
     * Broadcasts one stage with the publish action, isPublic set to true, the result and
     * firstFilePath.
     */
    private void broadcastResult(String result) {
        Intent i = new Intent(SERVICE_PUBLISH);
        i.putExtra("isPublic", true);
        i.putExtra("result", result);
        i.putExtra("filePath", firstFilePath);
        sendBroadcast(i);
        // Only the two final results stop the service; START leaves it running.
        if (result.equals(SERVICE_PUBLISH_FAIL) || result.equals(SERVICE_PUBLISH_SUCCEED)) {
            stopSelf();
        }
    }

    /**
     * Announces START, then asks the server for an upload token. upImg runs only once the token
     * arrives, and a token failure ends the publish with FAIL.
     */
    private void publishPictures(final Intent intent) {
        broadcastResult(SERVICE_PUBLISH_START);
        // SyncHttpClient blocks until the response is handled, so the token callbacks, and the
        // queuing of uploads, run on the IntentService worker thread before onHandleIntent
        // returns.
        AsyncHttpClient client = new SyncHttpClient();
        client.setTimeout(10000);
        client.setCookieStore(IFNetworkManager.getCookieStore());
        // The endpoint is BASE plus the token path. Because Getuploadtoken.class is passed here,
        // onSuccessReply receives a Getuploadtoken and casts it.
        client.post(ConstantUrl.BASE + ConstantUrl.COMMON_GETUPLOADTOKEN, new IFNetworkResponseHandler(
                        new IFOnNetworkListener() {

                            @Override
                            public void onSuccessReply(Object object, int requestCode) {
                                Getuploadtoken getuploadtoken = (Getuploadtoken) object;
                                String uploadToken = getuploadtoken.getToken();
                                try {
                                    // An IOException from upImg, such as one from computing a
                                    // file's Etag, ends the publish with FAIL.
                                    upImg(intent, uploadToken);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    broadcastResult(SERVICE_PUBLISH_FAIL);
                                }
                            }

                            @Override
                            public void onFailureReply(String msg, int requestCode) {
                                broadcastResult(SERVICE_PUBLISH_FAIL);
                            }


                        }, ConstantUrl.COMMON_GETUPLOADTOKEN, Getuploadtoken.class, 0
                )
        );

    }

    /**
     * Reads the post text fields and photo map from the intent, builds an UploadManager and queues
     * one upload per photo. The final request is sent from whichever completion handler finishes
     * last.
     */
    private void upImg(final Intent intent, String uploadToken) throws IOException {
        final HashMap<String, Boolean> photoPathList = (HashMap<String, Boolean>) intent.getSerializableExtra("PhotoPathList");
        final String content = intent.getStringExtra("Content");
        final String hashTags = intent.getStringExtra("HashTags");
        final String category = intent.getStringExtra("Category");
        // Without a photo map, nothing is uploaded and no final result is broadcast.
        if (photoPathList != null) {
            //初始化
            ServiceAddress zoneServer1 = new ServiceAddress(System.getProperty("welmelin.server", "http://up.qiniug.com"),
                    new String[]{"183.136.139.10", "115.231.182.136", "106.38.227.27", "106.38.227.28"}
            );
            // Both zone servers read the same welmelin.server property that ConstantUrl.BASE uses,
            // so setting it changes the upload hosts as well as the API base.
            ServiceAddress zoneServer2 = new ServiceAddress(System.getProperty("welmelin.server", "http://upload.qiniu.com"),
                    new String[]{"183.136.139.10", "115.231.182.136", "106.38.227.27", "106.38.227.28"}
            );
            // The Zone pairs the two service addresses, and each address carries the same list of
            // IPs.
            Configuration config = new Configuration.Builder()
                    .zone(new Zone(zoneServer1, zoneServer2))
                    .build();
            final UploadManager uploadManager = new UploadManager(config);
            // One tally shared by all completion handlers of this publish.
            final UploadFile uploadFile = new UploadFile();

            String basekey = "image" + ActionCommon.readPreference(this, "USERPHONE", "") + System.currentTimeMillis();
            // keyToPathMap is a field, so it is cleared here to drop keys left over from an
            // earlier publish.
            keyToPathMap.clear();
            // Keeps the original photo paths so the compressed copies can be found and deleted
            // once all uploads finish.
            final ArrayList<String> allPhotoPath = new ArrayList<String>();
            for (String filePath : photoPathList.keySet()) {
                allPhotoPath.add(filePath);
                finalPath = filePath;
                // if Picture is not compressed
                if (!photoPathList.get(filePath)) {
                    // A photo whose flag is false is compressed into a sibling file named path +
                    // "compressed", and that copy is uploaded instead; for example, /a/1.jpg
                    // becomes /a/1.jpgcompressed.
                    finalPath += "compressed";
                    TakePics.getCompressPic(filePath, finalPath);
                }

                //计算出文件的 EtagString
                final String key = Etag.file(finalPath);
                // The entry is written before put is called, so the handler can look up the key
                // when the upload completes.
                keyToPathMap.put(key, finalPath);

                // Each put uses the Etag as the object key. The handler and options are created
                // per file, but all of them refer to the shared uploadFile.
                uploadManager.put(finalPath, key, uploadToken, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                // The path is looked up from the key the SDK reports, not from
                                // finalPath, which by now may name a later photo.
                                String keyPath = keyToPathMap.get(key);
                                if (info.isOK()) {
                                    // Keys, degrees and sizes are appended in the same order, each
                                    // followed by a comma, so the three lists stay aligned by
                                    // index.
                                    uploadFile.keys += key + ",";
                                    uploadFile.degrees += TakePics.getGeoDegree(keyPath) + ",";
                                    uploadFile.imageSizes += TakePics.getImageSize(keyPath) + ",";
                                    uploadFile.uploadSuccessNum += 1;
                                    MULog.d("Success num", String.format("%d", uploadFile.uploadSuccessNum));
                                } else {
                                    MULog.d("Cancel", key);
                                    // A failed upload also counts toward completion. Its
                                    // ResponseInfo text is sent to the error endpoint as type 1,
                                    // with listeners that ignore the reply.
                                    uploadFile.uploadFailNum += 1;
                                    //upload error Info to server
                                    RequestParams params = new RequestParams();
                                    params.put("type", 1);
                                    params.put("errorInfo", info.toString());
                                    IFNetworkGeneralAction.getData(null, new IFOnNetworkListener() {

                                                @Override
                                                public void onSuccessReply(Object object, int requestCode) {

                                                }

                                                @Override
                                                public void onFailureReply(String msg, int requestCode) {

                                                }
                                            }, ConstantUrl.WelmelinUploadErrorInfo, params, SimpleModel.class, 1
                                    );
                                }
                                // all uploads have finished, successfully or not
                                if (photoPathList.keySet().size() == uploadFile.uploadSuccessNum + uploadFile.uploadFailNum) {
                                    // Only the last handler gets here. For example, 3 photos with
                                    // 2 successes and 1 failure meet 3 == 2 + 1 at the third
                                    // callback. With zero successes, no post is made.
                                    if (uploadFile.uploadSuccessNum == 0) {
                                        // Sets the flag that the UpCancellationSignal below
                                        // returns.
                                        uploadFile.isUploadCancelled = true;
                                        // Deletes the compressed copies by rebuilding path +
                                        // "compressed" for every photo whose flag was false.
                                        for (int i = 0; i < allPhotoPath.size(); i++) {
                                            String picturePath = allPhotoPath.get(i);
                                            if (!photoPathList.get(picturePath)) {
                                                File file = new File(picturePath + "compressed");
                                                file.delete();
                                            }
                                        }
                                        // The FAIL broadcast also stops the service.
                                        broadcastResult(SERVICE_PUBLISH_FAIL);
                                    } else {
                                        // At least one upload succeeded. The post text is content
                                        // followed directly by hashTags, with no separator.
                                        RequestParams params = new RequestParams();
                                        params.put("content", content + hashTags);
                                        params.put("category", category);
                                        // Each list holds at least one entry here, so removing the
                                        // last character drops only the trailing comma: "k1,k2,"
                                        // becomes "k1,k2".
                                        uploadFile.keys = uploadFile.keys.substring(0, uploadFile.keys.length() - 1);
                                        uploadFile.degrees = uploadFile.degrees.substring(0, uploadFile.degrees.length() - 1);
                                        uploadFile.imageSizes = uploadFile.imageSizes.substring(0, uploadFile.imageSizes.length() - 1);
                                        params.put("piclist", uploadFile.keys);
                                        params.put("degreelist", uploadFile.degrees);
                                        params.put("imageSizeList", uploadFile.imageSizes);

                                        // tag is always sent empty.
                                        params.put("tag", "");

                                        //delete all compressed picture
                                        for (int i = 0; i < allPhotoPath.size(); i++) {
                                            String picturePath = allPhotoPath.get(i);
                                            if (!photoPathList.get(picturePath)) {
                                                File file = new File(picturePath + "compressed");
                                                file.delete();
                                            }
                                        }

                                        // The compressed copies are deleted before post is called,
                                        // and post's reply decides between SUCCEED and FAIL.
                                        post(params);
                                    }
                                }

                            }
                        }, new UploadOptions(null, null, false,
                                new UpProgressHandler() {
                                    // Upload progress is ignored.
                                    public void progress(String key, double percent) {
                                    }
                                }, new UpCancellationSignal() {
                            // The upload SDK polls this. It becomes true only after every upload
                            // has finished with none succeeding.
                            public boolean isCancelled() {
                                return uploadFile.isUploadCancelled;
                            }
                        }
                        )
                );
            }

        }
    }

    /**
     * Tally for one publish, changed by every completion handler. The two counters decide when all
     * uploads are done, and the three strings gather comma-separated values for the add-post
     * request.
     */
    class UploadFile {
        public int uploadSuccessNum = 0;
        public int uploadFailNum = 0;
        public boolean isUploadCancelled;
        public String keys = "";
        public String degrees = "";
        public String imageSizes = "";
        public int uploadedFileSize = 0;

    }

    /**
     * Sends the add-post request through IFNetworkGeneralAction with this service as context, and
     * turns its reply into the final broadcast.
     */
    private void post(RequestParams params) {
        IFNetworkGeneralAction.getData(ServicePublish.this, new IFOnNetworkListener() {

                    @Override
                    public void onSuccessReply(Object object, int requestCode) {
                        broadcastResult(SERVICE_PUBLISH_SUCCEED);
                    }

                    @Override
                    public void onFailureReply(String msg, int requestCode) {
                        broadcastResult(SERVICE_PUBLISH_FAIL);
                    }
                }, ConstantUrl.POST_ADDPOST, params, SimpleModel.class, 0
        );
    }

    /**
     * Follows the same pattern as post, but targets the add-hide endpoint and uses PublishReturn
     * as the reply model.
     */
    private void postHide(RequestParams params) {
        IFNetworkGeneralAction.getData(ServicePublish.this, new IFOnNetworkListener() {

                    @Override
                    public void onSuccessReply(Object object, int requestCode) {
                        broadcastResult(SERVICE_PUBLISH_SUCCEED);
                    }

                    @Override
                    public void onFailureReply(String msg, int requestCode) {
                        broadcastResult(SERVICE_PUBLISH_FAIL);
                    }
                }, ConstantUrl.POST_ADDHIDE, params, PublishReturn.class, 0
        );
    }

}
