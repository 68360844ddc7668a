/*
 * Fetches a city's weather over HTTP and turns the JSON reply into a WeatherInfo. getRequest
 * builds the query map and calls net with GET. net sends the request and returns the body as one
 * string, or null. parseJson walks the reply into a WeatherInfo or returns null. urlencode builds
 * the query text for net, and setImg picks a weather icon for an ImageView.
 */
package com.example.yusan.myUtils;

import android.annotation.SuppressLint;
import android.widget.ImageView;

import com.example.yusan.entity.WeatherInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWeatherUtils {

    // 常量定义
    public static final String APPKEY = "YOUR_APPKEY";
    /**
     * Both timeouts are in milliseconds, 30 seconds each.
     */
    public static final int DEF_CONN_TIMEOUT = 30000;
    public static final int DEF_READ_TIMEOUT = 30000;
    public static final String DEF_CHATSET = "UTF-8";
    /**
     * HTTP请求天气数据
     * @param cityName
     * @return
     */

    public static String getRequest(String cityName) {
        // Returns null whenever net fails or returns nothing.
        String result = null;
        // A yusan.weather system property, when set, replaces the default endpoint.
        String url = System.getProperty("yusan.weather", "http://op.juhe.cn/onebox/weather/query");
        Map<String, String> params = new HashMap<String, String>();
        params.put("cityname", cityName);//要查询的城市，如：温州、上海、北京
        params.put("key", APPKEY);//应用APPKEY(应用详细页查询)
        params.put("dtype", "json");//返回数据的格式

        // Exceptions that net throws are printed and swallowed, so callers must expect null.
        try {
            result = net(url, params, "GET");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析json
     * @param result
     * @return
     */
    public static WeatherInfo parseJson(String result) {
        // Stays null when error_code is not 0, or when any key lookup, array index or parse step
        // throws any Exception, because the catch below swallows it.
        WeatherInfo info = null;
        try {
            JSONObject object = new JSONObject(result);
            if (object.getInt("error_code") == 0) {
                JSONObject result2 = object.getJSONObject("result");
                // Expected layout: result.data holds weather, pm25, life and realtime.
                JSONObject data = result2.getJSONObject("data");               // data
                JSONArray array = data.getJSONArray("weather");//  weather
                JSONObject object1 = data.getJSONObject("pm25");
                JSONObject object2 = object1.getJSONObject("pm25");
                // Path is data.pm25.pm25.quality.
                String pm25 = object2.getString("quality");               // pm25
                JSONObject object3 = data.getJSONObject("life");                       // life
                JSONObject object4 = object3.getJSONObject("info");
                JSONArray array2 = object4.getJSONArray("ziwaixian");       // ziwaixian
                JSONArray array3 = object4.getJSONArray("yundong");         //yundong
                // Only the first element of each life array is kept.
                String ziwaixian = array2.getString(0);
                String yundong = array3.getString(0);

                // Current temperature and wind come from data.realtime, not from the forecast
                // array.
                JSONObject object5 = data.getJSONObject("realtime");                      //realtime
                JSONObject object6 = object5.getJSONObject("wind");
                JSONObject object7 = object5.getJSONObject("weather");
                String temperature = object7.getString("temperature");
                String direct = object6.getString("direct");                      // direct
                String power = object6.getString("power");

                // Forecast entries are read by fixed index 0 to 3, so a weather array shorter than
                // four makes parseJson return null.
                JSONObject jsonObject1 = array.getJSONObject(0);
                String date1 = jsonObject1.getString("date");                     //week1
                String week1 = jsonObject1.getString("week");
                // info is read as text and parsed again into an object with night and day arrays.
                String info1 = jsonObject1.getString("info");
                JSONObject jsonArray = new JSONObject(info1);        //  info
                JSONArray nightArray = jsonArray.getJSONArray("night");    //night
                JSONArray dayArray = jsonArray.getJSONArray("day");        //day
                // In each night or day array, index 2 is taken as the temperature and index 1 as
                // the weather text; arrays with fewer than three elements throw.
                String nightTemperature1 = nightArray.getString(2);         //夜间温度
                String dayTemperature1 = dayArray.getString(2);             //白天温度
                String dayWeather1 = dayArray.getString(1);                 //天气

                // Entries 2 to 4 read no week field.
                JSONObject jsonObject2 = array.getJSONObject(1);
                String date2 = jsonObject2.getString("date");                       //week2
                String info2 = jsonObject2.getString("info");
                JSONObject jsonArray2 = new JSONObject(info2);         // info
                JSONArray nightArray2 = jsonArray2.getJSONArray("night");    //night
                JSONArray dayArray2 = jsonArray2.getJSONArray("day");        //day
                String nightTemperature2 = nightArray2.getString(2);         //夜间温度
                String dayTemperature2 = dayArray2.getString(2);             //白天温度
                String dayWeather2 = dayArray2.getString(1);                 //天气

                JSONObject jsonObject3 = array.getJSONObject(2);
                String date3 = jsonObject3.getString("date");                        //week3
                String info3 = jsonObject3.getString("info");
                JSONObject jsonArray3 = new JSONObject(info3);        // info
                JSONArray nightArray3 = jsonArray3.getJSONArray("night");  //night
                JSONArray dayArray3 = jsonArray3.getJSONArray("day");      //day
                String nightTemperature3 = nightArray3.getString(2);  //夜间温度
                String dayTemperature3 = dayArray3.getString(2);      //白天温度
                String dayWeather3 = dayArray3.getString(1);          //天气

                JSONObject jsonObject4 = array.getJSONObject(3);
                String date4 = jsonObject4.getString("date");                        //week4
                String info4 = jsonObject4.getString("info");
                JSONObject jsonArray4 = new JSONObject(info4);          //info
                JSONArray nightArray4 = jsonArray4.getJSONArray("night");   //night
                JSONArray dayArray4 = jsonArray4.getJSONArray("day");        //day
                String nightTemperature4 = nightArray4.getString(2); //夜间温度
                String dayTemperature4 = dayArray4.getString(2);     //白天温度
                String dayWeather4 = dayArray4.getString(1);         //天气

                // Argument order must match the WeatherInfo constructor exactly, since every
                // argument is a String.
                info = new WeatherInfo(date1, week1, nightTemperature1, dayTemperature1, dayWeather1, direct, power,
                        ziwaixian, yundong, pm25, temperature,
                        date2, nightTemperature2, dayTemperature2, dayWeather2,
                        date3, nightTemperature3, dayTemperature3, dayWeather3,
                        date4, nightTemperature4, dayTemperature4, dayWeather4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 以get或post方式请求网络数据
     * @param strUrl
     * @param params
     * @param method
     * @return
     * @throws Exception
     */
    @SuppressLint("NewApi")
    public static String net(String strUrl, Map<String, String> params, String method) throws Exception {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String rs = null;
        try {
            StringBuffer sb = new StringBuffer();
            // A null method counts as GET. The query is appended to the URL, for example
            // "?cityname=...&key=...&dtype=json&", with a trailing & and key order left to
            // HashMap.
            if (method == null || method.equals("GET")) {
                strUrl = strUrl + "?" + MyWeatherUtils.urlencode(params);
            }
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            if (method == null || method.equals("GET")) {
                conn.setRequestMethod("GET");
            } else {
                conn.setRequestMethod("POST");
                // Needed so getOutputStream can be used to send the POST body.
                conn.setDoOutput(true);
            }
            conn.setRequestProperty("User-agent", userAgent);
            conn.setUseCaches(false);
            conn.setConnectTimeout(DEF_CONN_TIMEOUT);
            conn.setReadTimeout(DEF_READ_TIMEOUT);
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            // The body is written after connect, and only when params is non-null and method is
            // exactly "POST".
            if (params != null && "POST".equals(method)) {
                try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
                    out.writeBytes(MyWeatherUtils.urlencode(params));
                }
            }
            // getInputStream throws for error statuses, which lands in the IOException catch and
            // gives null.
            InputStream is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is, DEF_CHATSET));
            String strRead = null;
            // readLine drops line breaks, so a multi-line body is joined without separators.
            while ((strRead = reader.readLine()) != null) {
                sb.append(strRead);
            }
            rs = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return rs;
    }

    /**
     * 将map型转为请求参数型
     *
     * @param data
     * @return
     */
    public static String urlencode(Map<String, String> data) {
        StringBuilder sb = new StringBuilder();
        // Keys are appended raw while values are URL-encoded as UTF-8, and a null value becomes
        // the text null. Example: cityname=上海 gives "cityname=%E4%B8%8A%E6%B5%B7&". Every pair
        // ends with &, and an empty map gives an empty string.
        for (Map.Entry<String, String> i : data.entrySet()) {
            try {
                sb.append(i.getKey()).append("=").append(URLEncoder.encode(i.getValue() + "", "UTF-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    /**
     * Sent as the User-agent header on every request net makes.
     */
    public static String userAgent =  "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/29.0.1547.66 Safari/537.36";

    /**
     * Checks run one after another with no else, so when several keywords match, the last matching
     * check sets the image; when none match, the image is left as it was. drawable2 serves two
     * keywords and drawable4 serves four.
     */
    public static void setImg(ImageView img, String dayWeather,int drawable1,int drawable2,int drawable3,int drawable4,int drawable5){
        if (StringUtils.StringMatche(dayWeather,"晴")) {
            img.setImageResource(drawable1);
        }
        if (StringUtils.StringMatche(dayWeather,"多云")) {
            img.setImageResource(drawable2);
        }
        if (StringUtils.StringMatche(dayWeather,"阴")) {
            img.setImageResource(drawable2);
        }
        if (StringUtils.StringMatche(dayWeather,"小雨")) {
            img.setImageResource(drawable3);
        }
        if (StringUtils.StringMatche(dayWeather,"中雨")) {
            img.setImageResource(drawable4);
        }
        if (StringUtils.StringMatche(dayWeather,"大雨")) {
            img.setImageResource(drawable4);
        }
        if (StringUtils.StringMatche(dayWeather,"暴雨")) {
            img.setImageResource(drawable4);
        }
        if (StringUtils.StringMatche(dayWeather,"阵雨")) {
            img.setImageResource(drawable4);
        }
        if (StringUtils.StringMatche(dayWeather,"雪")) {
            img.setImageResource(drawable5);
        }
    }
}
