/*
 * Loads one page of a paginated list either from a SharedPreferences cache or from the container,
 * which must implement PageInterface and does the actual download and parsing. A caller runs
 * doInBackground first: it picks the order position, builds the cache keys, drops stale requests,
 * fetches the data and has the container parse it into a PageParsed. onPostExecute must then run
 * on the same instance, because it reads that result to update the top and bottom positions and
 * the can-load-more flags, then reports everything back through page_onCompleted. The static
 * lastDownload map is shared by all instances, and the static methods clear or list cached
 * entries.
 */
package com.calvira.android.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.crittercism.app.Crittercism;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvira.android.Interfaces.PageInterface;
import com.calvira.android.R;
import com.calvira.android.REST.RESTfulModels.BasicResponse;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.Helpers.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper para descarga paginas utilizando cache para archivos json
 */
public class PageHelper {

    /**
     * Holds the latest request time seen per cache key, shared by every instance; doInBackground
     * drops a request whose time is older than the one stored for its key.
     */
    public static ConcurrentHashMap<String, Long> lastDownload = new ConcurrentHashMap<String, Long>();
    /**
     * Cache lifetime in milliseconds: 43200000 / 3600000 = 12 hours.
     */
    public static final int CACHE_EXPIRES = 43200000;   //12 hours

    public static final String CACHE_FILE = "cache_file";
    /**
     * For example class ListFragment, pageId feed and position 50 give ListFragment_feed_50, whose
     * JSON is then stored under cache_content_ListFragment_feed_50.
     */
    public static final String CACHE_KEY = "%1$s_%2$s_%3$s"; //Nombre de la clase, pageId, itemOrderId
    public static final String CACHE_CONTENT = "cache_content_%1$s";
    public static final String CACHE_DATE = "cache_date_%1$s";
    public static final String CACHE_MD5 = "cache_md5_%1$s";

    private String cacheKey = null;
    private String cacheContent = null; //json de la respuesta
    private String cacheDate = null;
    private String cacheMd5 = null;

    private boolean reloadAll = false;
    private boolean newer = false;
    private int itemOrderId = 0;

    /**
     * Comes from the caller in params[2] rather than the clock; it is used for throttling and
     * passed back through page_onCompleted.
     */
    private long currentTimeMillis = -1;
    private Object currentResponse = null;
    private boolean wasDownloaded = false;
    private boolean useCache = false;

    private int itemOrderIdTop = 0;
    private int itemOrderIdBottom = 0;

    private Object response = null;
    private boolean isFirstTime = false;
    /**
     * These flags are only ever cleared here, in onPostExecute, never set back to true, and their
     * values are returned to the container.
     */
    boolean canLoadMoreTop = false;
    boolean canLoadMoreBottom = false;

    private PageInterface pageInterface = null;

    /**
     * doInBackground sets this on each normal return, and onPostExecute reads it without a null
     * check.
     */
    private PageParsed pp = null;

    private String pageId = null;
    private String className = null;
    private Object container = null;
    private Context context = null;

    public PageHelper(String pageId, Object container, Context context, int itemOrderIdTop, int itemOrderIdBottom, boolean isFirstTime, boolean canLoadMoreTop, boolean canLoadMoreBottom) {
        this.pageId = pageId;
        // The container's simple class name starts every cache key, so two containers of the same
        // class asking for the same pageId share cache entries.
        this.className = container.getClass().getSimpleName();
        this.container = container;
        this.context = context;
        this.itemOrderIdTop = itemOrderIdTop;
        this.itemOrderIdBottom = itemOrderIdBottom;
        this.isFirstTime = isFirstTime;
        this.canLoadMoreTop = canLoadMoreTop;
        this.canLoadMoreBottom = canLoadMoreBottom;
    }


    /**
     * Parametros: reloadAll, newer, currentTimeMillis, useCache.
     * Lee la pagina del cache o la descarga, y la parsea en el contenedor.
     */
    public Boolean doInBackground(String[] params)
    {
        // Parameter order is reloadAll, newer, currentTimeMillis, useCache, and each flag counts
        // as true only for the exact string "true".
        Log.i("CalviRa", "* PageHelper doInBackground params: " + Arrays.toString(params));
        if (params.length == 3) throw new IllegalArgumentException("alguno de los parametros de entrada no fueron especificados.");

        //parametros de entrada
        if (params[0].equals("true")) this.reloadAll = true;
        if (params[1].equals("true")) this.newer = true;
        // params[2] must parse as a long, or parseLong throws NumberFormatException.
        this.currentTimeMillis = Long.parseLong(params[2]);
        if (params[3].equals("true")) this.useCache = true;

        //el contenedor implementa la interfaz de paginacion
        this.pageInterface = (PageInterface)container;

        // A full reload forgets both known positions, so a non-first request then starts from
        // position 0 in either direction.
        if (reloadAll) {
            this.itemOrderIdTop = 0;
            this.itemOrderIdBottom = 0;
        }

        // The position is 0 on the first load, otherwise the top position for newer items and the
        // bottom one for older items; for example top 50 and bottom 20 with newer true give 50.
        if (isFirstTime) {
            itemOrderId = 0;
        } else if (newer) {
            itemOrderId = itemOrderIdTop;
        } else {
            itemOrderId = itemOrderIdBottom;
        }

        // The content, date and hash keys all embed the same cacheKey, so the entries of one page
        // stay together and ClearCachePage can find them by prefix.
        this.cacheKey = String.format(CACHE_KEY, className, pageId, itemOrderId );
        this.cacheContent = String.format(CACHE_CONTENT, cacheKey);
        this.cacheDate = String.format(CACHE_DATE, cacheKey);
        this.cacheMd5 = String.format(CACHE_MD5, cacheKey);

        //Proteccion contra un request muy rapido
        if (lastDownload.containsKey(cacheKey))
        {
            // A stored time later than this one means a newer request for the same key has
            // started, so this one stops with a page neither damaged nor successful; onPostExecute
            // then reports the generic error message.
            if (lastDownload.get(cacheKey) > currentTimeMillis)
            {
                this.pp = new PageParsed(false, false, 0, 0, 0);
                return false;
            }
            else
            {
                // Equal or later times pass and become the new reference for this key.
                lastDownload.put(cacheKey, currentTimeMillis);
            }
        } else {
            lastDownload.put(cacheKey, currentTimeMillis);
        }

        // The cache is read only when the caller asks for it and the stored date is under 12 hours
        // old; a null from getCacheData still falls through to a download.
        if (this.useCache && isPageInCache()) this.currentResponse = getCacheData();

        //Hacer la descarga cuando no tiene cache
        if (this.currentResponse == null) {
            SharedPreferences cacheFile = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
            // The stored hash is read before and after the download because requestDownload
            // rewrites it whenever the container returns data to cache.
            String lastMd5 = cacheFile.getString(cacheMd5, null);
            this.currentResponse = requestDownload(itemOrderId, newer);
            this.wasDownloaded = true;
            String currentMd5 = cacheFile.getString(cacheMd5, null);

            // A null response means the download failed, so the page is marked damaged and
            // onPostExecute shows the generic error.
            if (this.currentResponse == null) {
                this.pp = new PageParsed(true, false, 0, 0, 0);
                return false;
            }

            // A hash present before the download and missing after it also marks the page damaged,
            // without parsing.
            if (lastMd5 != null && currentMd5 == null) {
                this.pp = new PageParsed(true, false, 0, 0, 0);
                return false;
            }
        }

        //Parsear response para dejarlo en el contenedor
        this.pp = pageInterface.page_onParse(this.pageId, this.currentResponse);

        // The outcome travels to onPostExecute through pp, not through this return value.
        return false;
    }

    /**
     * A date of 0, the default for a missing key and the value ClearCachePage writes, means no
     * cache; otherwise a page saved 11 hours ago is fresh and one saved 12 hours ago is not.
     */
    private boolean isPageInCache() {
        SharedPreferences cacheFile = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
        long datePage = cacheFile.getLong(cacheDate, 0);

        if (datePage == 0) return false;

        long now = System.currentTimeMillis();
        long elapsed = now - datePage;

        if (elapsed < CACHE_EXPIRES) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the JSON string stored by requestDownload, which is null if absent, and lets the
     * container turn it back into a response object.
     */
    private Object getCacheData() {
        SharedPreferences cacheFile = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
        String restoredText = cacheFile.getString(cacheContent, null);

        return pageInterface.page_getCacheData(pageId, restoredText, cacheKey);
    }

    /**
     * The container returns both the response and, separately, the data to cache; only the data is
     * serialized and stored.
     */
    private Object requestDownload(int itemOrderId, boolean newer) {
        PageDownloaded pdown = pageInterface.page_requestDownload(pageId, itemOrderId, newer);
        String md5 = null;
        String errJson = null;

        //Si hay que guardar el cache
        if (pdown.getData() != null) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                // This variable first holds the JSON text of the data and later its hash;
                // serialization failures are only logged and leave the cache untouched.
                md5 = mapper.writeValueAsString(pdown.getData());
            } catch (JsonGenerationException e) {
                errJson = e.toString();
            } catch (JsonMappingException e) {
                errJson = e.toString();
            } catch (Exception e) {
                errJson = e.toString();
            }

            if (md5 != null) {
                // Newlines are stripped before the text is both stored and hashed, so the hash
                // matches the stored content.
                md5 = md5.replaceAll("\n", "");
                SharedPreferences cacheFile = context.getSharedPreferences( PageHelper.CACHE_FILE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = cacheFile.edit();
                editor.putString(this.cacheContent, md5);

                long now = System.currentTimeMillis();
                // The content, save time and hash are written in a single commit, so the three
                // keys of a page change together.
                editor.putLong(this.cacheDate, now);
                md5 = Utils.getMd5(md5);
                editor.putString(this.cacheMd5, md5);
                editor.commit();
            } else if (errJson != null) {
                Log.w("CalviRa", "requestDownload.writeValueAsString devolvio el error :" + errJson);
            }
        }

        // The response is returned even when there was no data to cache or caching failed.
        return pdown.getResponse();
    }

    /**
     * Must run after doInBackground on the same instance, since pp stays null until then.
     */
    public void onPostExecute(Boolean nothingChanged)
    {
        String errorMsg = null;

        // When the page is damaged, the response field keeps its earlier value (null on a fresh
        // instance), a handled exception is logged and the generic error is reported.
        if (!this.pp.isPageDamaged())
        {
            //Solo si no esta dañada la pagina descargada se recapturan los valores :)
            this.response = this.currentResponse;

            String newerT = this.newer ? "arriba" : "abajo";
            String info = this.wasDownloaded ? "downloaded" : "read from cache";

            Log.i("CalviRa", "* " + info + " " + this.pp.getLength() + " records " +
                    "  direccion:" + newerT +
                    "   itemOrderId:" + this.itemOrderId +
                    "   cacheKey: " + this.cacheKey);

            if (this.pp.getLength() == 0)
            {
                //No elimino el cache... mmm pero el servidor me devolvio 0 records :(
                context.getSharedPreferences( PageHelper.CACHE_FILE, Context.MODE_PRIVATE);
                Log.d("CalviRa", "* warning 0 records downloaded!!   pp.isSuccess(): " + pp.isSuccess() + "    pp.isPageDamaged(): " + pp.isPageDamaged() + "   " );
                if (!pp.isSuccess() && this.wasDownloaded)
                {
                    // This cast assumes a downloaded response is a BasicResponse; any other type
                    // would throw ClassCastException here.
                    Log.w("CalviRa", "* servidor devolvio: " + ((BasicResponse)this.response).getResponse().getError());
                }
                // Nothing loaded before and nothing now: the container shows its empty state.
                if (pp.isSuccess() && this.wasDownloaded && itemOrderIdTop == 0 && itemOrderIdBottom == 0) {
                    errorMsg = context.getString(R.string.post_no_more_data);
                }
            }

            if (this.pp.getLength() > 0) {
                //La primera vez grabo ambas posiciones
                if ((itemOrderIdTop == 0) && (itemOrderIdBottom == 0))
                {
                    this.itemOrderIdTop = this.pp.getItemOrderIdTop();
                    this.itemOrderIdBottom = this.pp.getItemOrderIdBottom();
                } else
                {
                    if (this.newer) {
                        //si el top position es mas pequeño o es igual a cero
                        if (this.itemOrderIdTop < this.pp.getItemOrderIdTop() || this.itemOrderIdTop == 0) {
                            this.itemOrderIdTop = this.pp.getItemOrderIdTop();
                        }
                    } else {
                        //si el bottom position es mas grande o es igual a cero
                        if (this.itemOrderIdBottom > this.pp.getItemOrderIdBottom() || this.itemOrderIdBottom == 0) {
                            this.itemOrderIdBottom = this.pp.getItemOrderIdBottom();
                        }
                    }
                }
            }

            if (this.pp.isSuccess()) {
                if (this.newer) {
                    // A successful page with fewer than 10 items counts as the end of the list in
                    // that direction; for example 7 older items clear canLoadMoreBottom.
                    if (this.pp.getLength() < 10) this.canLoadMoreTop = false;
                } else {
                    if (this.pp.getLength() < 10) this.canLoadMoreBottom = false;
                }
            } else {
                errorMsg = context.getString(R.string.oops_a_problem_has_ocurred);
                // The error text comes from the response cast to BasicResponse, and no exception
                // is logged when there is no response.
                if (this.response != null) Crittercism.logHandledException(new IOException( ((BasicResponse) this.response).getResponse().getError() ));
            }
        }
        else
        {
            errorMsg = context.getString(R.string.oops_a_problem_has_ocurred);
            Crittercism.logHandledException(new IOException("los datos obtenidos no son validos." ));
        }

        //Eventos de analytics segun la direccion de la carga
        if (this.pp.isSuccess()) {
            // The event fires on any success, including pages read from cache.
            if (!this.newer) {
                AnalyticsHelper.trackEvent(context, EventFactory.loadMorePostsEvent(context), "postLoadMoresDown");
            } else {
                AnalyticsHelper.trackEvent(context, EventFactory.loadMorePostsEvent(context), "postLoadMoresUp");
            }
        }

        // The updated positions and flags exist only in this instance, so this call is how the
        // container learns them.
        pageInterface.page_onCompleted(this.pageId, this.response, this.pp.isSuccess(),
                this.reloadAll,
                this.newer,
                this.canLoadMoreTop,
                this.canLoadMoreBottom,
                this.pp.isPageDamaged(),
                errorMsg,
                this.wasDownloaded,
                this.currentTimeMillis,
                this.itemOrderIdTop,
                this.itemOrderIdBottom,
                this.useCache
        );

    }


    /**
     * Removes every entry in the cache file, for all containers and pages, but leaves the
     * in-memory lastDownload times.
     */
    public static void ClearCache(Context context) {
        SharedPreferences cacheFile = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cacheFile.edit();

        editor.clear();
        editor.commit();
    }

    /**
     * Elimina el cache de una pagina en particular :)
     * @param context
     * @param cacheKey
     */
    public static void ClearCachePage(Context context, String cacheKey) {

        // Only the entries of this exact key change; the 0 date alone is enough for isPageInCache
        // to treat the page as absent.
        SharedPreferences cacheFile = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cacheFile.edit();
        String cacheContent;
        String cacheDate;
        String cacheMd5;

        //Limpio las llaves de la pagina
        cacheContent = String.format(CACHE_CONTENT, cacheKey);
        cacheDate = String.format(CACHE_DATE, cacheKey);
        cacheMd5 = String.format(CACHE_MD5, cacheKey);

        editor.putString(cacheContent, null);
        editor.putLong(cacheDate, 0);
        editor.putString(cacheMd5, null);

        editor.commit();

    }

    /**
     * Elimina todos los cache de una pagina :)
     * @param context
     * @param pageId
     * @param container
     */
    public static void ClearCachePage(Context context, String pageId, Object container) {

        SharedPreferences cacheFile = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
        String className = container.getClass().getSimpleName();
        // An empty position yields a prefix such as cache_content_ListFragment_feed_, so the
        // contains checks below match the stored keys for every position of this page.
        String cacheKey = String.format(CACHE_KEY, className, pageId, "");
        String cacheContent = String.format(CACHE_CONTENT, cacheKey);
        String cacheDate = String.format(CACHE_DATE, cacheKey);
        String cacheMd5 = String.format(CACHE_MD5, cacheKey);

        ArrayList<String> toDeleteKeys = new ArrayList<String>();
        Map<String,?> keys = cacheFile.getAll();

        for(Map.Entry<String,?> entry : keys.entrySet())
        {
            String key = entry.getKey();
            if (key != null) {
                if (key.contains(cacheContent)) toDeleteKeys.add(key);
                if (key.contains(cacheDate)) toDeleteKeys.add(key);
                if (key.contains(cacheMd5)) toDeleteKeys.add(key);
            }
        }

        // Keys are collected during the scan and all removed afterwards in one commit.
        SharedPreferences.Editor editor = cacheFile.edit();

        for(int i=0; i<toDeleteKeys.size(); i++)
        {
            String key = toDeleteKeys.get(i);
            editor.remove(key);
        }

        editor.commit();
    }

    public static void ListCachedPages(Context context) {
        // Logs each key in the cache file, without its value.
        SharedPreferences cacheFile = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
        Map<String,?> keys = cacheFile.getAll();

        for(Map.Entry<String,?> entry : keys.entrySet())
        {
            Log.d("CalviRa",  entry.getKey());
        }
    }

}
