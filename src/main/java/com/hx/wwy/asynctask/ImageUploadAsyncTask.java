/*
 * Uploads one local image as a multipart POST on a background thread, along with userId, clientId,
 * sessionId and busiCode, all read from map. An image over maxSize is first compressed into a copy
 * under external storage. That copy is sent if it exists, otherwise the original. The response
 * body is returned, and upload progress is published as a percentage of totalSize. On any failure
 * the task shows a toast and cancels itself, so the listener gets onImageUploadCancelled instead
 * of onImageUploadComplete.
 */
package com.hx.wwy.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.hx.wwy.listener.ImageUploadAsyncTaskListener;
import com.hx.wwy.putfile.CustomMultipartEntity;
import com.hx.wwy.util.BitmapTool;
import com.hx.wwy.util.DataUtil;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 图片上传的AsyncTask
 */
public class ImageUploadAsyncTask extends AsyncTask<String, Integer, String> {

    private Context context;

    private HashMap<String, String> map;

    private HttpClient httpClient;

    private ImageUploadAsyncTaskListener mImageUploadAsyncTaskListener;

    /**
     * Byte limit: an original longer than this gets compressed, and the same value is passed to
     * compressBmpToFile.
     */
    private int maxSize = 104800;

    /**
     * Full length of the multipart body; the progress callback divides transferred bytes by it.
     */
    private long totalSize;

    public ImageUploadAsyncTask(Context context,
            HashMap<String, String> map,
            ImageUploadAsyncTaskListener mImageUploadAsyncTaskListener) {

        this.mImageUploadAsyncTaskListener = mImageUploadAsyncTaskListener;
        this.context = context;
        this.map = map;
    }

    @Override
    protected void onPreExecute() {
        
        
    }

    @Override
    protected String doInBackground(String... params) {

        if (isCancelled()) {

            return null;
        }
        String serverResponse = null;
        // A new client is made for each run; finally shuts down its connection manager whatever
        // the outcome.
        httpClient = new DefaultHttpClient();
        HttpContext httpContext = new BasicHttpContext();
        HttpPost httpPost = new HttpPost("http://school.example/app/uploadFile");

        try {

            File file;
            File uploadFile;
            String fileName;

            String filePath = map.get("files");
            // The path needs a '/' and a '.': "/sdcard/DCIM/a.jpg" gives extension ".jpg" and
            // basePath "/a" with the slash kept, so the name ends "/wwy/.cache//a.jpg". A null or
            // dot-less path throws, and the generic catch below handles it.
            String extension = filePath.substring(filePath.lastIndexOf("."));
            String basePath = filePath.substring(filePath.lastIndexOf("/"),
                    filePath.lastIndexOf("."));
            fileName = Environment.getExternalStorageDirectory()
                    + "/wwy/.cache/" + basePath + extension;

            File newFile = new File(fileName);
            file = new File(map.get("files"));
            // Only originals longer than maxSize get a compressed copy; smaller files are sent as
            // they are.
            if (file.length() > maxSize) {
                
                BitmapTool.compressBmpToFile(
                        BitmapTool.loadFromLocalStorage(map.get("files")),
                        newFile, maxSize);
            }
            // length() is 0 for a file that does not exist, so the copy is used only when one was
            // written.
            if (newFile.length() > 0) {
                
                uploadFile = newFile;
            } else {
                
                uploadFile = file;
            }

            System.out.print(uploadFile.length());
            CustomMultipartEntity multipartContent = new CustomMultipartEntity(
                    new CustomMultipartEntity.ProgressListener() {

                        @Override
                        public void transferred(long num) {

                            // Integer percentage: num 25000 of totalSize 50000 gives (0.5 * 100) =
                            // 50.
                            publishProgress(
                                    (int) ((num / (float) totalSize) * 100));
                        }
                    });
            multipartContent.addPart("userId", new StringBody(
                    map.get("userId")));
            multipartContent.addPart("clientId",
                    new StringBody(map.get("clientId")));
            multipartContent.addPart("sessionId", new StringBody(
                    map.get("sessionId")));
            multipartContent.addPart("files", new FileBody(uploadFile));

            // 上传单位类别
            multipartContent.addPart("busiCode", new StringBody(map.get("busiCode")));
            // Computed after every part has been added so it covers the whole body; execute
            // triggers the progress callback that reads it.
            totalSize = multipartContent.getContentLength();

            // 设置请求参数
            httpPost.setEntity(multipartContent);
            // 发送请求并读取响应
            HttpResponse response = httpClient.execute(httpPost, httpContext);
            // This body string becomes the task result that onPostExecute hands to the listener.
            serverResponse = EntityUtils.toString(response.getEntity());
            System.out.println(serverResponse);

            // The cache copy is deleted only on success; the failure paths leave it in place.
            newFile.delete();
        } catch (ConnectTimeoutException e) {

            // Every failure path shows a toast and calls cancel(true), so AsyncTask runs
            // onCancelled instead of onPostExecute.
            DataUtil.getToast("请求超时了，请稍候重试！");
            
            cancel(true);
        } catch (HttpHostConnectException e) {

            DataUtil.getToast("暂无网络");
            cancel(true);
            e.printStackTrace();
        } catch (Exception e) {

            // Catches everything else, including a bad path or a missing map entry, and any I/O
            // failure during execute.
            DataUtil.getToast("请求失败，请稍候重试！");
            cancel(true);
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return serverResponse;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onPostExecute(String result) {

        // A null result gets no callback here; failures have already been reported through
        // onCancelled.
        if (result != null) {

            mImageUploadAsyncTaskListener.onImageUploadComplete(result);
        }
    }

    @Override
    protected void onCancelled() {

        // Runs both for an external cancel and for the cancel(true) issued in the catch blocks of
        // doInBackground.
        mImageUploadAsyncTaskListener.onImageUploadCancelled();
    }
}
