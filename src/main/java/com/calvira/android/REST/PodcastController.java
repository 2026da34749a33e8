/*
 * Fetches podcast data over HTTP and turns it into app models. searchPCTracks queries the search
 * endpoint at PCUrl and maps each JSON result to an ItunesAlbum, while getPodcastList downloads an
 * RSS feed and turns each item element into a Track. Both rely on performGetRequest, which returns
 * the response body as one string, or an empty string on a non-200 status or an I/O failure. The
 * parseUrl family picks each item's stream address by trying media:content, then enclosure, then
 * source. Failures are caught and logged, so callers get a possibly empty or partial list rather
 * than an exception.
 */
package com.calvira.android.REST;

import android.content.Context;
import android.util.Log;

import com.calvira.android.REST.RESTfulModels.Track;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PodcastController extends BaseController
{
  final String PCUrl = com.calvira.android.Constants.ITUNESURL;

  public PodcastController(Context ctx) {
    super(ctx);
  }

  public ArrayList<ItunesAlbum> searchPCTracks(String q) {
    ArrayList<ItunesAlbum> response = new ArrayList<ItunesAlbum>();    
    try {
      // Encoding keeps spaces and symbols from breaking the query string; for example "jazz radio"
      // becomes "jazz+radio".
      String query = URLEncoder.encode(q, "utf-8");
      String tracksUrl = PCUrl + "search?media=podcast&term="+query;
      // noParams is true, so the params array is never read and may be null.
      String json = performGetRequest(tracksUrl, null, true);
      JSONObject restObj = new JSONObject(json);
      int count = restObj.getInt("resultCount");
      JSONArray results = restObj.getJSONArray("results");
      ItunesAlbum album;
      // The loop bound is resultCount, not the array length; if resultCount is larger,
      // getJSONObject throws, the empty JSONException handler swallows it, and the albums added so
      // far are returned.
      for (int i=0;i<count;i++) {
        JSONObject track = results.getJSONObject(i);
        album = new ItunesAlbum();
        album.initFromJSON(track);
        response.add(album);
      }
    }
    catch (JSONException e) {
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return response;
  }

  public ArrayList<Track> getPodcastList(String url, String author, String img_url) {
    ArrayList<Track> tracks = new ArrayList<Track>();
    // A failed download yields an empty string, which makes parse throw below; the handler catches
    // it and the list stays empty.
    String xml = performGetRequest(url, null, true);

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Keep the feed from pulling in external entities
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (ParserConfigurationException e) {
      e.printStackTrace();
    }
    DocumentBuilder builder;
    Document document;
    try {
      builder = factory.newDocumentBuilder();

      InputSource is = new InputSource(new StringReader(xml));
      document = builder.parse(is);
      NodeList list = document.getElementsByTagName("item");
      int n = list.getLength();
      for (int i=0;i<n;i++) {
        if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
          Element el = (Element) list.item(i);
          Track track = new Track();
          // The factory is not namespace-aware, so prefixed names such as itunes:duration are
          // matched exactly as written, prefix included.
          if (el.getElementsByTagName("itunes:duration").item(0) != null) {
            track.setDurationStr(el.getElementsByTagName("itunes:duration").item(0).getTextContent());
          }
          String uri = parseUrl(el);
          track.setStreamUrl(uri);
          if (el.getElementsByTagName("pubDate").item(0) != null) {
            int l = el.getElementsByTagName("pubDate").item(0).getTextContent().length();
          }
          if (el.getElementsByTagName("link").item(0) != null) {
            track.setRefUrl(el.getElementsByTagName("link").item(0).getTextContent());
          }
          // The title is read without a null check: an item lacking one throws, the general
          // handler catches it, and parsing stops with the tracks collected so far.
          track.setTitle(el.getElementsByTagName("title").item(0).getTextContent());
          // Author and image come from the caller, so every track from this feed shares them.
          track.setArtist(author);
          track.setImageUrl(img_url);
          if (el.getElementsByTagName("description").item(0) != null) {
            track.setDescription(el.getElementsByTagName("description").item(0).getTextContent());
          }

          // Entries without a URL are skipped
          if (uri.length() > 0) {
            tracks.add(track);
          }
        }
      }
    }
    catch (ParserConfigurationException e) {
      e.printStackTrace();
    }
    catch (SAXException e) {
      e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return tracks;
  }

  /**
   * Chooses a strategy by the first kind of element present and returns an empty string when none
   * exists, which makes getPodcastList drop the item.
   */
  protected String parseUrl(Element el) {
    String url = ""; 
    if (el.getElementsByTagName("media:content").item(0) != null) {
      url = parseUrlMediaContent(el);
    }
    else if (el.getElementsByTagName("enclosure").item(0) != null) {
      url = parseUrlEnclosure(el);
    }
    else if (el.getElementsByTagName("source").item(0) != null) {
      url = el.getElementsByTagName("source").item(0).getTextContent();
    }
    return url;
  }

  /**
   * Uses the media:content url only when its type attribute contains "audio"; otherwise falls
   * through to the enclosure. Example: type="video/mp4" alongside an enclosure of
   * type="audio/mpeg" with url X yields X.
   */
  protected String parseUrlMediaContent(Element el) {
    String url;
    Node node = el.getElementsByTagName("media:content").item(0);
    NamedNodeMap attributes = node.getAttributes();
    
    if (attributes.getNamedItem("type") != null) {
      if (attributes.getNamedItem("type").getTextContent().contains("audio")) {
        url = attributes.getNamedItem("url").getTextContent();
      }
      else { 
        url = parseUrlEnclosure(el);
      }
    }
    else {
      url = parseUrlEnclosure(el);
    }
    return url;
  }

  /**
   * The null check is needed because parseUrlMediaContent also calls this when no enclosure
   * exists; untyped or non-audio enclosures fall back to the source text.
   */
  protected String parseUrlEnclosure(Element el) {
    String url;
    Node node = el.getElementsByTagName("enclosure").item(0);

    if (node == null) {
      url = parseUrlSource(el);
    }
    else {
      NamedNodeMap attributes = node.getAttributes();

      if (attributes.getNamedItem("type") != null) {
        if (attributes.getNamedItem("type").getTextContent().contains("audio")) {
          url = attributes.getNamedItem("url").getTextContent();
        }
        else {
          url = parseUrlSource(el);
        }
      }
      else {
        url = parseUrlSource(el);
      }
    }
    return url;
  }

  /**
   * Final fallback: the text of the first source element, or an empty string if there is none.
   */
  protected String parseUrlSource(Element el) {
    String url = "";
    Node node = el.getElementsByTagName("source").item(0);

    if (node != null) {
      url = node.getTextContent();
    }
    return url;
  }

  /**
   * params holds name/value pairs as two-element rows and is read only when noParams is false; for
   * example {{"a","1"},{"b","x y"}} gives "?a=1&b=x+y".
   */
  public String performGetRequest(String url, String[][] params, boolean noParams) {
    StringBuilder builder = new StringBuilder();
    HttpClient client = new DefaultHttpClient();

    String paramString = "";
    if (!noParams) {
      List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
      for (String[] s : params) {
        nameValuePair.add(new BasicNameValuePair(s[0], s[1]));
      }
      paramString = "?" + URLEncodedUtils.format(nameValuePair, "utf-8");
    }
    HttpGet httpGet = new HttpGet(url + paramString);
    httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
    // setHeader replaces any header of the same name, so this second value is the one sent.
    httpGet.setHeader("Content-Type", "text/javascript; charset=utf-8");

    try {
      HttpResponse response = client.execute(httpGet);
      StatusLine statusLine = response.getStatusLine();
      int statusCode = statusLine.getStatusCode();
      if (statusCode == HttpStatus.SC_OK) {
        HttpEntity entity = response.getEntity();
        InputStream content = entity.getContent();
        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
        String line;
        // readLine strips line terminators, so the returned body is the lines joined without
        // newlines.
        while ((line = reader.readLine()) != null) {
          builder.append(line);
        }
      }
      else {
        // Nothing is appended on a non-200 status, so the method returns an empty string.
        Log.e("API","Failed to download file");
      }
    }
    catch (ClientProtocolException e) {
      e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    return builder.toString();
  }

}
