/*
 * Persists host lists and single strings in FilePropertiesUtil's property store, Base64-encoding
 * both key and value, with lists stored as JSON array text. The save and get methods catch their
 * own exceptions, so reads return null and writes are skipped on failure. init hands the Context
 * to the store and is called by FallbackManager on its pool before first use.
 */
package com.sf.network.http.fallback;

import android.content.Context;

import com.sf.network.http.utils.FilePropertiesUtil;
import com.squareup.okhttp.internal.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FallbackDaoImpl implements FallbackDao {

    @Override
    public void save(String key, List<String> hosts) {
        try {
            // A null or empty list is not written, so the list saved earlier under this key stays
            // in place.
            if (hosts == null || hosts.size() == 0) {
                return;
            }
            JSONArray jsonArray = new JSONArray(hosts);
            String value = jsonArray.toString();
            FilePropertiesUtil.getInstance().setProperties(enCode(key), enCode(value));
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    private String enCode(String v) {
        // Null or blank input maps to an empty string, so save(key, null) stores an empty value
        // that getHost later reads back as null.
        if (v == null || v.trim().equals("")) {
            return "";
        }
        return new String(Base64.encode(v.getBytes()));
    }

    @Override
    public void save(String key, String value) {
        try {
            FilePropertiesUtil.getInstance().setProperties(enCode(key), enCode(value));
        } catch (Exception e) {
           e.printStackTrace();
        }

    }

    @Override
    public String getHost(String key) {
        try {
            Object o = FilePropertiesUtil.getInstance().getProperties().get(enCode(key));
            if (o == null) {
                return null;
            }
            String json = o.toString();
            // The blank check runs on the stored encoded text, before decoding.
            if (json.trim().equals("")) {
                return null;
            }
            json = deCode(json);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<String> getHosts(String key) {
        try {
            Object o = FilePropertiesUtil.getInstance().getProperties().get(enCode(key));
            if (o == null) {
                return null;
            }
            String json = o.toString();
            json = deCode(json);
            // Any stored value that does not decode to a non-empty JSON array ends as null, either
            // through the catch or the length check below.
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() == 0) {
                return null;
            }
            List<String> hosts = new ArrayList<String>();
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                hosts.add(jsonArray.getString(i));
            }
            return hosts;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String deCode(String v) {
        return new String(Base64.decode(v.getBytes()));
    }

    public void init(Context context) {
        FilePropertiesUtil.getInstance().init(context);
    }
}
