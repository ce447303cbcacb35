package com.mivorio.dev86290.app248382;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.parser.xml.StreamParser;
import com.parser.xml.XmlParseException;
import com.parser.xml.rules.ParseRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/**
 * IntentService hands each intent to one worker thread in turn. serviceCount and activeParser are
 * static, so they are shared by every instance of this service.
 */
public class RssService extends IntentService {

    /**
     * Stays -1 until an intent with extras arrives. It is not reset between intents.
     */
    private long channelId = -1;
    private String url = "";

    /**
     * Counts the requests queued and not yet handled. It is raised in onStartCommand, because
     * the intents are handled one at a time, and falls back as each one is done.
     */
    private static final AtomicInteger serviceCount = new AtomicInteger();

    private WeakReference<Handler> handlerRef = null;
    private Handler handler = null;
    private FeedHandler feedHandler = null;
    private ParseHandlers parseHandlers = new ParseHandlers();

    /**
     * Kept static so that onDestroy can stop whichever parse is running at that moment.
     */
    private static StreamParser<FeedHandler> activeParser = null;

    /**
     * Creates an RSSService.
     */
    public RssService() {
        super("RssService");
    }


    /**
     * Errors are posted through the Handler made in onCreate, so ErrorPostTask runs on the main
     * thread, not the worker thread. The error is dropped if onCreate has not run.
     */
    private void postError( String error ) {
        if( handlerRef == null ) return;
        Handler handler = handlerRef.get();
        if( handler != null ) {
            handler.post( new ErrorPostTask(this, error) );
        }
    }

    /**
     * onCreate runs on the main thread, so the new Handler binds to the main looper. The service
     * holds it for its lifetime, so the WeakReference never loses it.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Create the reference to the handler and set it to the
        // main thread.
        handler = new Handler();
        handlerRef = new WeakReference<Handler>( handler );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only intents with extras are handled and counted down in onHandleIntent.
        if (intent != null && intent.getExtras() != null) {
            serviceCount.incrementAndGet();
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Stops a parse still in progress and clears the shared reference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if( activeParser != null ) {
            activeParser.stop();
            activeParser = null;
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // Get the http request info from the supplied Intent.
        Bundle extras = intent.getExtras();
        // Reset so that an intent without extras leaves no URL from the previous request.
        url = "";
        if ( extras != null )
        {
            // getLong gives 0 and getString gives null when a key is absent, so url may be null
            // from here on.
            channelId = extras.getLong("CHANNEL_ID");
            url = extras.getString("URL");
            boolean mediaSupport = extras.getBoolean("MEDIA_SUPPORT");
            boolean bFlickrFeed = extras.getBoolean("FLICKR_ACTIVITY", false);
            boolean bYouTubeFeed = extras.getBoolean("YOU_TUBE_FEED", false);

            // YouTube feeds are parsed without media support.
            if (bYouTubeFeed)
                mediaSupport = false;

            // Announce to other activities that this feed is starting up.
            Intent statusIntent = new Intent();
            // The matching FEED_PROCESSED broadcast below carries STARTING=false. It is sent only
            // when serviceCount falls back to 0.
            statusIntent.setAction("com.mivorio.dev86290.app248382.intent.action.FEED_STARTING");
            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
            statusIntent.putExtra("URL", url);
            statusIntent.putExtra("STARTING", true);
            this.sendBroadcast(statusIntent);

            // To keep track of the number of queued service requests, this counter is
            // incremented for each request in onStartCommand and decremented when it is completed.
            // When = 0 there are no more services running and we can report processing is complete.

            // Each time the feed is updated we will set the update date and time.  This allows us
            // to delete unupdated (out of date) items for this channel if the user selected that mode.
            String strDateBeforeRefresh = DateParser.now();
            String strChannelId = String.valueOf(channelId);

            // The refresh time is stored under the channel id as key. It is taken before the
            // fetch, so the delete further down can treat older last_update values as not
            // refreshed this time. commit() writes synchronously on the worker thread.
            SharedPreferences preferences = getSharedPreferences("com.mivorio.dev86290.app248382.RssRefreshDates", MODE_PRIVATE );
            if (preferences != null) {

                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {

                    editor.putString(strChannelId, strDateBeforeRefresh);
                    editor.commit();
                }
            }

            StreamParser<FeedHandler> newParser = null;
            // Set once a parse has run to its end; only then are items missing from the feed gone.
            boolean bRefreshed = false;
            // Flickr feeds skip format detection and always use the RSS rules with media support
            // on.
            if (bFlickrFeed) {
                ContentResolver resolver = this.getContentResolver();
                feedHandler = new FeedHandler(resolver, channelId, true, false);

                System.setProperty("httpclient.useragent", "com.mivorio.dev86290.app248382");
                HttpClient httpClient = new DefaultHttpClient();

                HttpParams httpParameters = httpClient.getParams();

                try {

                    HttpGet get = new HttpGet(url);

                    // Socket timeout of 10000 ms (10 s). Redirects are not followed, so the first
                    // response is used as is.
                    httpParameters.setParameter("http.socket.timeout", new Integer(10000));
                    HttpClientParams.setRedirecting(httpParameters, false); // defaults to true

                    HttpResponse response = httpClient.execute(get);
                    InputStream stream = response.getEntity().getContent();
                    PushbackInputStream reader = null;

                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    // Decompresses only when the server declares gzip; the check ignores case.
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {

                        stream = new GZIPInputStream(stream);
                    }

                    try {

                        reader = new PushbackInputStream(stream, 1024);

                        // Parse The Stream
                        ArrayList<ParseRule> parserList = new ArrayList<ParseRule>();
                        parseHandlers.addHandlers(parserList, new RssParser(true), true, false, false);
                        ParseRule[] parserArray = parserList.toArray(new ParseRule[parserList.size()]);
                        newParser = new StreamParser<FeedHandler>(parserArray);
                        // Published before parse() starts so that onDestroy can stop it mid-parse.
                        activeParser = newParser;
                        newParser.parse(reader, feedHandler);
                        bRefreshed = true;
                    } catch (XmlParseException e) {
                        this.postError(this.getString(R.string.error_parsing_xml));
                    } catch (Exception e) {
                        this.postError(e.toString());
                    } finally {
                        // The reader is closed first, then the underlying stream.
                        if (reader != null) {

                            reader.close();
                        }

                        stream.close();
                    }
                } catch (UnknownHostException e) {
                    this.postError(this.getString(R.string.unable_to_resolve_host));
                } catch (IOException e) {
                    this.postError(e.getMessage());
                } catch (IllegalArgumentException e) {
                    this.postError(e.getMessage());
                } catch (IllegalStateException e) {
                    this.postError(this.getString(R.string.invalid_url_unable_to_process_data));
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            else {
                ContentResolver resolver = this.getContentResolver();
                // The null and empty checks are needed because getString may have returned null.
                boolean bPinterest = this.url != null && !this.url.equals("")
                        && this.url.contains("www.pinterest.com");
                // YouTube feeds still get media handling in FeedHandler, even though mediaSupport
                // was cleared above.
                feedHandler = new FeedHandler(resolver, channelId, (mediaSupport || bYouTubeFeed), bPinterest);

                System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev86290.app248382)");
                HttpClient httpClient = new DefaultHttpClient();

                HttpParams httpParameters = httpClient.getParams();

                try {


                    HttpGet get = new HttpGet(url);

                    httpParameters.setParameter("http.socket.timeout", new Integer(10000));
                    // Besides the system property, the user agent is also set directly on this
                    // client's parameters.
                    httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (com.mivorio.dev86290.app248382)");
                    HttpClientParams.setRedirecting(httpParameters, false); // defaults to true

                    HttpResponse response = httpClient.execute(get);
                    InputStream stream = response.getEntity().getContent();
                    PushbackInputStream reader = null;

                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {

                        stream = new GZIPInputStream(stream);
                    }

                    try {

                        // Wrap the content stream before buffering it for type detection.
                        WrappedInputStream wrappedStream = new WrappedInputStream(stream);
                        // The pushback capacity of 1024 must be at least the probe size below.
                        // Unreading more than the capacity throws IOException.
                        reader = new PushbackInputStream(wrappedStream, 1024);

                        // Test the Filetype to see if it is an RDF, RSS or Atom file.
                        byte[] firstbit = new byte[1024];
                        // read may return fewer than 1024 bytes, or -1 at end of stream. The
                        // String is built from the whole array, so markers past the first 1024
                        // bytes are never seen.
                        int nAmountRead = reader.read(firstbit);
                        String firstbit_string = new String(firstbit);

                        // Save the first bit of data for later test and march
                        // the inputstream buffer back to beginning.
                        boolean bRDF = firstbit_string.contains("<rdf:RDF");
                        boolean bAtom = firstbit_string.contains("<feed");
                        boolean bRSS = firstbit_string.contains("<rss");

                        // Pushes back only the bytes actually read, so the parser sees the stream
                        // from its first byte. Nothing is unread on 0 or -1.
                        if (nAmountRead > 0) {
                            reader.unread(firstbit, 0, nAmountRead);
                        }

                        // bad save data.  default to trying them both.
                        if (!bRDF && !bAtom && !bRSS) {
                            bAtom = true;
                            bRSS = true;
                        }

                        // Parse The Stream
                        // determine which parsers to include.
                        ArrayList<ParseRule> parserList = new ArrayList<ParseRule>();
                        // Rules are added in the order RDF, RSS, Atom. The last argument is true
                        // here but false in the Flickr branch.
                        if (bRDF) {
                            parseHandlers.addHandlers(parserList, new RdfParser(), mediaSupport, bYouTubeFeed, true);
                            parseHandlers.addHandlers(parserList, new RdfFeedParser(), mediaSupport, bYouTubeFeed, true);
                        }
                        if (bRSS) {
                            parseHandlers.addHandlers(parserList, new RssParser(mediaSupport), mediaSupport, bYouTubeFeed, true);
                        }
                        if (bAtom) {
                            parseHandlers.addHandlers(parserList, new AtomParser(), mediaSupport, bYouTubeFeed, true);
                        }
                        // Need to create an array of parsers that StreamParser can work with.
                        ParseRule[] parserArray = parserList.toArray(new ParseRule[parserList.size()]);
                        newParser = new StreamParser<FeedHandler>(parserArray);
                        activeParser = newParser;
                        newParser.parse(reader, feedHandler);
                        bRefreshed = true;
                    } catch (XmlParseException e) {
                        this.postError(this.getString(R.string.error_parsing_xml));
                    } catch (Exception e) {
                        this.postError(e.toString());
                    } finally {
                        if (reader != null) {

                            reader.close();
                        }

                        stream.close();
                    }
                } catch (UnknownHostException e) {
                    this.postError(this.getString(R.string.unable_to_resolve_host));
                } catch (IOException e) {
                    this.postError(e.getMessage());
                } catch (IllegalArgumentException e) {
                    this.postError(e.getMessage());
                } catch (IllegalStateException e) {
                    this.postError(this.getString(R.string.invalid_url_unable_to_process_data));
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }

            // Note that service has complete to whatever activity started it.
            int remaining = serviceCount.decrementAndGet();

            // Remove all of the unupdated items.
            boolean bRemoveItemsNotInFeed = extras.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false);
            if (bRemoveItemsNotInFeed && bRefreshed) {

                ContentResolver contentResolver = this.getContentResolver();
                // Removes this channel's items whose last_update is before the time taken at the
                // start. This relies on stored dates and DateParser.now() comparing in time order.
                String[] params = {String.valueOf(this.channelId), strDateBeforeRefresh};
                String where = "channel_id= ? AND last_update < ?";
                contentResolver.delete(FeedItemsContract.CONTENT_URI, where, params);
            }

            // Only end feed processing if this is the last item to process.  Since each list can be
            // a multi-item list these service requests can be queued at the same time.  This way the
            // progress bar displays until the last feed is processed.
            if (remaining == 0) {

                Intent endIntent = new Intent();
                endIntent.setAction("com.mivorio.dev86290.app248382.intent.action.FEED_PROCESSED");
                endIntent.addCategory(Intent.CATEGORY_DEFAULT);
                endIntent.putExtra("URL", url);
                endIntent.putExtra("STARTING", false);
                this.sendBroadcast(endIntent);
            }

            // Clears the shared reference once this parse is over.
            if (activeParser != null) {
                activeParser = null;
            }
        }
    }
}
