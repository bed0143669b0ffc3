/*
 * Sends HTTP GET, POST, PUT and DELETE requests with the Apache HttpClient and returns each
 * response as a string. Each static verb method builds its own DefaultHttpClient set to HTTP/1.1,
 * adds any non-empty extra headers, executes the request and reads the result. The instance
 * methods ending in Async merge query parameters into the URL through UrlHelper, run the matching
 * inner AsyncTask on the thread pool and wait for it. Requests share no state. Failures show up
 * only in the returned text: the empty string, "Did not work!" or "OK", depending on the verb, the
 * status and the exception.
 */
package br.com.torvatix.babygram;

import android.os.AsyncTask;
import android.text.TextUtils;

import br.com.torvatix.babygram.Enums.HttpRequestStatusCodeEnum;
import br.com.torvatix.babygram.Helpers.UrlHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ServerRequest {

    /**
     * Socket read timeout, in seconds, used only by DELETE. It is multiplied by 1000 there because
     * HttpConnectionParams takes milliseconds: 120 * 1000 = 120000 ms.
     */
    private static final int INT_DELETE_RESULT_TIMEOUT_SECONDS = 120;

    //region GET
    // CHAMAR EM TASK ASSINCRONA, VIA URL !!!
    public String HttpGetJsonAsync(String host, ArrayList<NameValuePair> parameters){
        String result = "";
        // The task receives only the finished URL, so all parameter handling happens here on the
        // calling thread.
        String url = UrlHelper.getUrlWithParams(host, parameters);
        // A new task is created per call because an AsyncTask instance can be executed only once.
        HttpGetTask myTask = new HttpGetTask();
        try {
            // get() blocks the calling thread until doInBackground returns; an interruption or a
            // task exception leaves result as the empty string. The task runs on the thread pool,
            // since a caller that is itself a task would block the serial executor it waits on.
            result = myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same as the two-argument GET with no extra headers.
     */
    public static String GET(String url){

        return GET(url, null);
    }

    /**
     * Blocks on network I/O for the whole request, so it is run on a background thread, as
     * HttpGetTask does.
     */
    public static String GET(String url, ArrayList<BasicNameValuePair> additionalHeaders){
        InputStream inputStream = null;  //For accessing servers
        String result = "";
        try{
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpClient httpclient = new DefaultHttpClient(params); //For HTTP get request

            HttpGet httpGet = new HttpGet(url);

            // Add headers to client get request
            if (additionalHeaders != null && additionalHeaders.size() > 0) {
                for (BasicNameValuePair currentHeader : additionalHeaders) {
                    // A null entry, or one with an empty name or value, is skipped silently.
                    // setHeader overwrites an earlier header with the same name, so for duplicate
                    // names the last entry in the list wins.
                    if (currentHeader != null
                            && !TextUtils.isEmpty(currentHeader.getName())
                            && !TextUtils.isEmpty(currentHeader.getValue())) {
                        httpGet.setHeader(currentHeader.getName(), currentHeader.getValue());
                    }
                }
            }

            //Send Request and get the response
            HttpResponse httpResponse = httpclient.execute(httpGet);

            // receive response as inputStream
            HttpEntity responseEntity = httpResponse.getEntity();
            // The status code is never checked, so an error body such as a 500 page is returned
            // just like a success body. A response with no entity gives "Did not work!" rather
            // than the empty string.
            inputStream = (responseEntity != null) ? httpResponse.getEntity().getContent() : null;

            //Get InputStream and convert it to string
            if(inputStream != null){
                result = convertInputStreamToString(inputStream);
            }else{
                result = "Did not work!";
            }

        } catch (Exception e){
            e.printStackTrace();
        }

        // Every exception is logged and swallowed here, so the empty string is the only sign of a
        // failed request.
        return result;
    }

    /**
     * Runs GET for the first argument passed to execute and ignores any others. onPostExecute is
     * empty, so callers receive the text only through get(), as HttpGetJsonAsync does.
     */
    public class HttpGetTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... urls) {
            //get the URLs
            String url = urls[0];

            //do get
            String output = GET(url);

            //return JSON response
            return output;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
    //endregion GET

    //region POST JSON
    public String HttpPostJsonAsync(String host, ArrayList<NameValuePair> parameters, String json){
        String result = "";
        String url = UrlHelper.getUrlWithParams(host, parameters);
        HttpPostTask myTask = new HttpPostTask();
        try {
            // The URL and JSON body are passed as two execute arguments, which HttpPostTask reads
            // by position.
            result = myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, json).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Expects the URL at index 0 and the body at index 1. With fewer arguments doInBackground
     * throws ArrayIndexOutOfBoundsException, get() reports it as an ExecutionException, and
     * HttpPostJsonAsync returns the empty string.
     */
    public class HttpPostTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... urlAndBody) {
            //Get argunments
            String url = urlAndBody[0];
            String body = urlAndBody[1];
            String output = POST(url, body);

            //Return result
            return output;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Same as the three-argument POST with no extra headers.
     */
    public static String POST(String post_url, String json){
        return POST(post_url, json, null);
    }

    public static String POST(String post_url, String json, ArrayList<BasicNameValuePair> additionalHeaders){
        InputStream inputStream = null;
        String result = "";
        try {
            // create the request
            HttpPost httpPost = new HttpPost(post_url);
            // A null or empty body sends a POST with no entity at all. Otherwise the JSON is sent
            // as UTF-8.
            if (!TextUtils.isEmpty(json))
                httpPost.setEntity(new StringEntity(json, "utf-8"));
            // These defaults are set before the caller's headers, so an extra header named Accept
            // or Content-type replaces them.
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // Add headers to the request
            if (additionalHeaders != null && additionalHeaders.size() > 0) {
                for (BasicNameValuePair currentHeader : additionalHeaders) {
                    if (currentHeader != null
                            && !TextUtils.isEmpty(currentHeader.getName())
                            && !TextUtils.isEmpty(currentHeader.getValue())) {
                        httpPost.setHeader(currentHeader.getName(), currentHeader.getValue());
                    }
                }
            }

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            DefaultHttpClient httpClient = new DefaultHttpClient(params);

            HttpResponse httpResponse = httpClient.execute(httpPost); //Send Request

            // receive response as inputStream
            HttpEntity responseEntity = httpResponse.getEntity();
            inputStream = (responseEntity != null) ? httpResponse.getEntity().getContent() : null;

            // As in GET, the status is not checked. Any body is returned as is, and a missing
            // entity gives "Did not work!".
            if(inputStream != null){
                result = convertInputStreamToString(inputStream);
            }else
                result = "Did not work!";

        } catch (UnsupportedEncodingException e){
            // Only IOException and its subclasses are caught here, unlike GET, which catches every
            // Exception. A runtime exception, such as the IllegalArgumentException that HttpPost
            // raises for a malformed URL, reaches the caller.
            e.printStackTrace();
        } catch (ClientProtocolException e){
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        }

        return result;
    }
    //endregion POST JSON

    //region PUT JSON
    public String HttpPutJsonAsync(String host, ArrayList<NameValuePair> parameters, String json){
        String result = "";
        String url = UrlHelper.getUrlWithParams(host, parameters);
        HttpPutTask myTask = new HttpPutTask();
        try {
            result = myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, json).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Like HttpPostTask, reads the URL at index 0 and the body at index 1 and hands the PUT result
     * back through get().
     */
    public class HttpPutTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... urlAndBody) {
            //Get argunments
            String url = urlAndBody[0];
            String body = urlAndBody[1];

            String output = PUT(url, body);

            //Return result
            return output;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Same as the three-argument PUT with no extra headers.
     */
    public static String PUT(String url, String json){
        return PUT(url, json, null);
    }

    public static String PUT(String url, String json, ArrayList<BasicNameValuePair> additionalHeaders){
        InputStream inputStream = null;
        String result = "";
        try {

            // create the request
            HttpPut putRequest = new HttpPut(url);
            if (!TextUtils.isEmpty(json))
                putRequest.setEntity(new StringEntity(json, "utf-8"));
            // Accepts any media type, unlike POST, which asks for JSON.
            putRequest.setHeader("Accept", "*/*");
            putRequest.setHeader("Content-type", "application/json");

            // Add headers to the request
            if (additionalHeaders != null && additionalHeaders.size() > 0) {
                for (BasicNameValuePair currentHeader : additionalHeaders) {
                    if (currentHeader != null
                            && !TextUtils.isEmpty(currentHeader.getName())
                            && !TextUtils.isEmpty(currentHeader.getValue())) {
                        putRequest.setHeader(currentHeader.getName(), currentHeader.getValue());
                    }
                }
            }

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            DefaultHttpClient httpClient = new DefaultHttpClient(params);

            HttpResponse putHttpResponse = httpClient.execute(putRequest); //Send Request

            HttpEntity responseEntity = null;
            StatusLine statusLine = putHttpResponse.getStatusLine();
            if (statusLine != null) {
                // The body is read only for status 200. Status 204 returns "OK". Any other status,
                // for example 404, leaves the result as the empty string, the same value a caught
                // exception produces.
                if (statusLine.getStatusCode() == HttpRequestStatusCodeEnum.OK.getNumericType()) {
                    responseEntity = putHttpResponse.getEntity();
                    inputStream = (responseEntity != null) ? putHttpResponse.getEntity().getContent() : null;
                    if (inputStream != null) {
                        result = convertInputStreamToString(inputStream);
                    } else {
                        result = "Did not work!";
                    }
                } else if (statusLine.getStatusCode() == HttpRequestStatusCodeEnum.NoContent.getNumericType()){
                    result = "OK";
                }
            } else {
                // Reached only when the response has no status line.
                result = "Did not work!";
            }

        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        } catch (ClientProtocolException e){
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        }

        return result;
    }
    //endregion PUT JSON

    //region DELETE
    public String HttpDeleteAsync(String host, ArrayList<NameValuePair> parameters){
        String result = "";
        String url = UrlHelper.getUrlWithParams(host, parameters);
        HttpDeleteTask myTask = new HttpDeleteTask();
        try {
            // DELETE takes only the URL; no body is passed to the task.
            result = myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs DELETE for the first argument and returns its "OK", "Did not work!" or empty result
     * through get().
     */
    public class HttpDeleteTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... url) {
            return DELETE(url[0]);
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Same as the two-argument DELETE with no extra headers.
     */
    public static String DELETE(String url){
        return DELETE(url, null);
    }

    public static String DELETE(String url, ArrayList<BasicNameValuePair> additionalHeaders){
        String result = "";
        try {
            // create the request
            HttpDelete deleteRequest = new HttpDelete(url);
            deleteRequest.setHeader("Content-type", "application/json");

            // Add headers to the request
            if (additionalHeaders != null && additionalHeaders.size() > 0) {
                for (BasicNameValuePair currentHeader : additionalHeaders) {
                    if (currentHeader != null
                            && !TextUtils.isEmpty(currentHeader.getName())
                            && !TextUtils.isEmpty(currentHeader.getValue())) {
                        deleteRequest.setHeader(currentHeader.getName(), currentHeader.getValue());
                    }
                }
            }

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            DefaultHttpClient httpClient = new DefaultHttpClient(params);
            // Set on the client's params after construction and before execute. A server that
            // stays silent longer than 120000 ms causes a SocketTimeoutException, an IOException
            // caught below, and the result stays empty.
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), INT_DELETE_RESULT_TIMEOUT_SECONDS * 1000);
            HttpResponse deleteHttpResponse = httpClient.execute(deleteRequest); //Send Request

            StatusLine statusLine = deleteHttpResponse.getStatusLine();
            // The response body is never read. Only 200 or 204 counts as success, and any other
            // status or a missing status line gives "Did not work!".
            if (statusLine != null &&
                    (statusLine.getStatusCode() == HttpRequestStatusCodeEnum.OK.getNumericType() ||
                    statusLine.getStatusCode() == HttpRequestStatusCodeEnum.NoContent.getNumericType())) {
                result = "OK";
            } else {
                result = "Did not work!";
            }

        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        } catch (ClientProtocolException e){
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        }

        return result;
    }
    //endregion DELETE

    //region Util
    public static String convertInputStreamToString(InputStream inputStream) throws IOException{
        // readLine strips line terminators, so a multi-line body is joined without separators; the
        // platform default charset is used, and the stream is closed even when reading fails.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        try {
            while((line = bufferedReader.readLine()) != null)
                result += line;
        } finally {
            inputStream.close();
        }
        return result;

    }


    //endregion Util
}
