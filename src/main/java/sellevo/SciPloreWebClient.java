/*
 * Talks over HTTP to a REST web service through Jersey: it uploads and updates zipped mind maps,
 * checks or creates user accounts, compares version info, fetches keyword recommendations and
 * reports usage events. Every method uses one of two static resources that share a single base
 * address. The recommendation search uses a client with long timeouts, and every other call uses a
 * client with short ones. The user identity sent with requests comes from getUserName, which
 * chooses a name by the current UserDataState. After an UNAUTHORIZED reply, the two upload methods
 * call validateUserData again for registered users, and that call can show a modal dialog.
 */
package sellevo;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.sun.jersey.multipart.FormDataMultiPart;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.xml.bind.JAXB;

import org.jetbrains.annotations.NonNls;
import org.sciplore.xml.XmlApplication;

import sellevo.Gui.Transferable.TitleLinkPair;
import sellevo.Localization.LocalizationSupport;
import sellevo.Preferences.SellevoPreferences;
import sellevo.Preferences.UserDataState;

@NonNls
public class SciPloreWebClient {
    /**
     * Client for all calls except the recommendation search: it waits 1 s to connect and 7 s for a
     * read.
     */
    private static Client CLIENT;
    /**
     * Client used only by getRecommendations, with 10 s to connect and 70 s for a read.
     */
    private static Client RECOMMENDATION_CLIENT;
    /**
     * Timestamp of the last search sent, shared by all callers and used as a 3-second throttle. It
     * is set when the class loads, so a search requested within 3 s of class loading returns an
     * empty list.
     */
    private static Date lastRecommendationsShown;
    private static WebResource RECOMMENDATION_WEBRESOURCE;
    private static WebResource WEBRESOURCE;

    static{
        CLIENT = Client.create();
        CLIENT.setConnectTimeout(1000);
        CLIENT.setReadTimeout(7000);

        RECOMMENDATION_CLIENT = Client.create();
        RECOMMENDATION_CLIENT.setConnectTimeout(10000);
        RECOMMENDATION_CLIENT.setReadTimeout(70000);
        lastRecommendationsShown = new Date();

        // The base address can be overridden with the system property; both resources are built
        // from it, so every path below resolves against the same service root.
        String address = System.getProperty("sellevo.webservice", "https://api.mindmap-service.example/rest/");
        RECOMMENDATION_WEBRESOURCE = RECOMMENDATION_CLIENT.resource(address);
        WEBRESOURCE = CLIENT.resource(address);
    }

    /**
     * Form field names the service expects in multipart and URL-encoded bodies.
     */
    private static final String PASSWORD = "password";
    private static final String USER_NAME = "userName";
    private static final String ALLOW_IR = "allowIR";
    private static final String BACKUP = "backup";
    private static final String MIND_MAP = "mindMap";
    private static final String USER_TYPE = "userType";
    /**
     * Sent as userType only when creating an anonymous user.
     */
    private static final String ANONYMOUS_USER_TYPE = "3";
    private static final String FILENAME = "filename";

	/**
	 *
	 * @param mindMap
	 * @param fileName
	 * @return the mindmapID
	 */
    public static String postMindMap(String mindMap, String fileName) {
        // Zips the map text, sends it as a multipart POST and returns the response body as the new
        // map's ID, but only when the status is OK. Every other outcome returns null.
        try {
            byte[] data = SciPloreUtils.zip(mindMap);

            FormDataMultiPart formDataMultiPart = new FormDataMultiPart();

            formDataMultiPart.field(MIND_MAP, data, MediaType.APPLICATION_OCTET_STREAM_TYPE);

            // The name is checked only after zipping; null means no usable registered or anonymous
            // name exists, and no request is sent.
            String username = getUserName();
            if(username == null){
                return null;
            }
            formDataMultiPart.field(USER_NAME, username);
            formDataMultiPart.field(ALLOW_IR, SciPloreUtils.parseBoolean(SellevoPreferences.getAllowIRonMM()));
            formDataMultiPart.field(BACKUP, SciPloreUtils.parseBoolean(SellevoPreferences.getAllowBackup()));
            formDataMultiPart.field(FILENAME, fileName);
            
            // state 1: registered user
            if (UserDataState.getCurrentState() == 1) {
                // Only registered users send a password part; anonymous uploads identify
                // themselves by name alone.
                formDataMultiPart.field(PASSWORD, SellevoPreferences.getPassword(), MediaType.TEXT_PLAIN_TYPE);
            }

            ClientResponse response =
                    WEBRESOURCE.path("user/" + username + "/mindmaps")
                            .type(MediaType.MULTIPART_FORM_DATA_TYPE)
                            .post(ClientResponse.class, formDataMultiPart);

            // The body is read before the status is checked, and it is used as the ID only on OK.
            String mindmapID = response.getEntity(String.class);
            if (response.getClientResponseStatus() == ClientResponse.Status.OK)
                return mindmapID;
            
            // A rejected upload by a registered user triggers revalidation, which may show an
            // error dialog. The method still returns null, so the map is not retried here.
            if (response.getClientResponseStatus() == ClientResponse.Status.UNAUTHORIZED && UserDataState.getCurrentState() == 1) {
                validateUserData(getUserName(), SellevoPreferences.getPassword());
            }
        } catch (ClientHandlerException e) {
            // Transport failures such as timeouts are logged and end in null rather than
            // propagating.
            String msg = "Could not post Mindmap: filename: " + fileName + "; " + "Username: " + SellevoPreferences.getUserName() + "; ";
            SciPloreUtils.log(SciPloreWebClient.class.getName(), msg, Level.WARNING);
        }
        return null;
    }
    
    public static void putMindMap(String mindMap, String mindmapID, String fileName) {
        // Upload happens only when the stored registered name is non-empty and is not the
        // localized "anonymous" word. This check reads the registered-name preference whatever the
        // current user state is.
        if((SellevoPreferences.getUserName() != null && !SellevoPreferences.getUserName().isEmpty())
                && !(SellevoPreferences.getUserName().equalsIgnoreCase(LocalizationSupport.message("anonymous")))){
        	try {
                byte[] data = SciPloreUtils.zip(mindMap);

                FormDataMultiPart formDataMultiPart = new FormDataMultiPart();

                formDataMultiPart.field(MIND_MAP, data, MediaType.APPLICATION_OCTET_STREAM_TYPE);
                String username = getUserName();
                if(username == null){
                    return;
                }
                formDataMultiPart.field(USER_NAME, username);
                formDataMultiPart.field(ALLOW_IR, SciPloreUtils.parseBoolean(SellevoPreferences.getAllowIRonMM()));
                formDataMultiPart.field(BACKUP, SciPloreUtils.parseBoolean(SellevoPreferences.getAllowBackup()));
                formDataMultiPart.field(FILENAME, fileName);
                if (UserDataState.getCurrentState() == 1) {
                    formDataMultiPart.field(PASSWORD, SellevoPreferences.getPassword(), MediaType.TEXT_PLAIN_TYPE);
                }

                // PUT replaces the existing map at the given ID with the same multipart fields as
                // postMindMap.
                ClientResponse response =
                        WEBRESOURCE.path("user/" + username + "/mindmaps/"+ mindmapID)
                        .type(MediaType.MULTIPART_FORM_DATA_TYPE)
                        .put(ClientResponse.class, formDataMultiPart);

                // The body is read and discarded; only the status decides whether revalidation
                // follows.
                response.getEntity(String.class);
                if (response.getClientResponseStatus() == ClientResponse.Status.UNAUTHORIZED && UserDataState.getCurrentState() == 1) {
                    validateUserData(getUserName(),SellevoPreferences.getPassword());
                }
            } catch(ClientHandlerException e){
                String msg = "Could not put Mindmap: filename: " + fileName + "; " + "Username: " + SellevoPreferences.getUserName() + "; ";
                SciPloreUtils.log(SciPloreWebClient.class.getName(), msg, Level.WARNING);
            }
        }
    }

    /**
     * Sends name and password as a form PUT and maps the reply to a ValidationState. OK marks the
     * stored credentials as validated. UNAUTHORIZED and BAD_REQUEST show a modal error dialog and
     * return NOT_VALID, and any other status returns EXCEPTION.
     */
    public static ValidationState validateUserData(String userName, String password) {
        MultivaluedMap<String, String> formParams = new MultivaluedMapImpl();
        formParams.add(USER_NAME, userName);
        formParams.add(PASSWORD, password);

        try {
            ClientResponse response = WEBRESOURCE.path("user")
                    .put(ClientResponse.class, formParams);

            switch (response.getClientResponseStatus()) {
                case OK:
                    response.getEntity(String.class);
                    SellevoPreferences.setCredentialsValidated(true);
                    return ValidationState.VALID;
                case UNAUTHORIZED:
                    // Branches that do not read the body close the response so its connection is
                    // released.
                    response.close();
                    JOptionPane.showMessageDialog(null, LocalizationSupport.message("user.name.or.password.wrong"), LocalizationSupport.message("error"), JOptionPane.OK_OPTION);
                    return ValidationState.NOT_VALID;
                case BAD_REQUEST:
                    response.close();
                    JOptionPane.showMessageDialog(null, LocalizationSupport.message("user.name.is.not.allowed.to.be.empty"), LocalizationSupport.message("error"), JOptionPane.OK_OPTION);
                    return ValidationState.NOT_VALID;
                default:
                    response.close();
                    return ValidationState.EXCEPTION;
            }
        } catch (ClientHandlerException e) {
            String msg = "Could not validate Userdata:  Username: " + userName + "; ";
            SciPloreUtils.log(SciPloreWebClient.class.getName(), msg, Level.WARNING);
            // A transport failure is split into two cases by probing an outside host: reachable
            // means SERVICE_DOWN, and unreachable means CONNECTION_PROBLEM.
            if(isInternetReachable()){
                return ValidationState.SERVICE_DOWN;
            }else{
                return ValidationState.CONNECTION_PROBLEM;
            }
        }
    }

    /**
     * Registers an anonymous user under the given ID with a form POST. The result is false only
     * for BAD_REQUEST or an unrecognized status code. OK, any other known status and a transport
     * failure all return true, but only OK marks the credentials as validated.
     */
    public static Boolean createAnonymousUser(String anonId){
        MultivaluedMap<String, String> formParams = new MultivaluedMapImpl();
        formParams.add(USER_NAME, anonId);
        formParams.add(USER_TYPE, ANONYMOUS_USER_TYPE);

        try{
            ClientResponse response =
                    WEBRESOURCE
                            .path("user/"+anonId)
                            .post(ClientResponse.class, formParams);

            // The status is taken before the response is closed, and the body is never read.
            ClientResponse.Status status = response.getClientResponseStatus();
            response.close();
            // A status code outside Jersey's Status enum comes back as null and is treated as
            // failure.
            if (status == null) {
                return false;
            }
            switch (status) {
                case OK:{
                    SellevoPreferences.setCredentialsValidated(true);
                    return true;
                }
                case BAD_REQUEST:
                    return false;
                default:
                    return true;
            }
        } catch(ClientHandlerException e){
            String msg = "Could not create Anonymous User: Username: " + anonId + "; ";
            SciPloreUtils.log(SciPloreWebClient.class.getName(), msg, Level.WARNING);
            return true;
        }

    }

    /**
     * Fetches the current release info for this application and turns the XML body into an
     * XmlApplication. It returns null when the status is not OK, the body is empty, or any
     * exception occurs, including a failure to parse the XML.
     */
    public static XmlApplication checkVersion(){
        try {
            ClientResponse response = WEBRESOURCE
                    .path("service/versioncheck/" + SciPloreUtils.APP_ID + "/current")
                    .get(ClientResponse.class);

            if(response.getClientResponseStatus() == ClientResponse.Status.OK){
                if(response.hasEntity()) {
                    String entityString = response.getEntity(String.class);
                    // The string is turned back into bytes with the platform default charset
                    // before JAXB parses it.
                    byte[] bytes = entityString.getBytes();
                    InputStream is = new ByteArrayInputStream(bytes);
                    if(is == null){return null;}
                    XmlApplication app = JAXB.unmarshal( is, XmlApplication.class );
                    // Prints name, version, release note and status to standard output as a side
                    // effect.
                    System.out.println(app.getName() + " " + app.getVersion() + " " + app.getReleaseNote() + " " + app.getVersionStatusAsString() + "\n\n");
                    return app;
                }
            }
            // Reached only when the status is not OK or there is no body; the success path returns
            // before this line.
            response.close();
            return null;
        } catch(Exception e){
            String msg = "Could not check Version: Application ID: " + SciPloreUtils.APP_ID + "; ";
            SciPloreUtils.log(SciPloreWebClient.class.getName(), msg, Level.WARNING);
            return null;
        }
    }

    /**
     * Gets recommendations from the SciPlore-WebService.
     *
     * @param searchValue the selected text inside the mindmap
     * @return List of recommendations according to the search-value
     */
    public static List<TitleLinkPair> getRecommendations(String searchValue){
        // Sends a search only when at least 3000 ms have passed since the last one, no directory
        // reading is active, and the recommender is visible. Example: with the last search at t=0,
        // a call at t=2500 returns an empty list, while a call at t=3000 sends a request.
        try {
            Date now = new Date();
            if((lastRecommendationsShown == null ||
                    now.getTime()-lastRecommendationsShown.getTime() >= 3000 ) &&
                    !SciPloreUtils.MonDirReadingActive  && SciPloreUtils.RecommenderVisible){
                // The timestamp is set before the request, so a failed or slow search still blocks
                // others for 3 s.
                lastRecommendationsShown = now;
                MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
                queryParams.add("keyword", searchValue);
                // Results are capped at 20 items per query.
                queryParams.add("limit", "20");
                // The anonymous GenericType subclass keeps the element type, so Jersey can
                // deserialize the body straight into a list of TitleLinkPair.
                List<TitleLinkPair> response = RECOMMENDATION_WEBRESOURCE.path("search")
                        .queryParams(queryParams)
                        .get(new GenericType<List<TitleLinkPair>>() {});

                return response;
            }else{
                // A throttled call returns an empty list, while an error returns null, so callers
                // can tell the two apart.
                return new ArrayList<TitleLinkPair>();
            }
        } catch(Exception e){
            String msg = "Could not get Recommendations...";
            SciPloreUtils.log(SciPloreWebClient.class.getName(), msg, Level.WARNING);
            return null;
        }
    }

    public static boolean sendEvent(short event, String eventData) {
        MultivaluedMap<String, String> formParams = new MultivaluedMapImpl();
        formParams.add("version", SciPloreUtils.APP_VERSION_SHORT);
        // Falls back to the anonymous name, first calling createUUID so that such a name can
        // exist. If there is still none, no event is sent.
        String username = getUserName();
        if(username != null){
            formParams.add("username", username);
        }else {
            SellevoPreferences.createUUID();
            username = SellevoPreferences.getAnonymousUserName();
            if (username != null) {
                formParams.add("username", username);
            } else {
                return false;
            }
        }
        formParams.add("eventdata", eventData);

        try {
            ClientResponse response =
                    WEBRESOURCE
                            .path("service/stats/usage/" + SciPloreUtils.APP_ID + "/" + event)
                            .post(ClientResponse.class, formParams);
            // The response is closed without reading the body; its status is read afterwards.
            response.close();

            // Only OK counts as success; other statuses and transport failures return false and
            // are not logged.
            if (response.getClientResponseStatus() == ClientResponse.Status.OK) {
                return true;
            } else {
                String msg = "Could not send Event: Application ID: " + SciPloreUtils.APP_ID + "; Event ID: " + event + "; Username: " + SellevoPreferences.getUserName() + "; Event Data: " + eventData + "; ";
                return false;
            }
        } catch (ClientHandlerException e) {
            String msg = "Could not send Event: Application ID: " + SciPloreUtils.APP_ID + "; Event ID: " + event + "; Username: " + SellevoPreferences.getUserName() + "; Event Data: " + eventData + "; ";
            return false;
        }
    }
    
    
    /**
     * Sends a recommender event together with the data of the chosen recommendation.
     * @param event
     * @param eventData
     * @return EventLog Id or null
     */
    public static Integer sendRecommenderEvent(short event, String eventData,int sellevoRank, String keyword,TitleLinkPair titleLinkPair) {
        
        // Reports a recommendation-related event with details of one result and returns the ID the
        // server assigns to the log entry. The user-name fallback is the same as in sendEvent, and
        // it returns null if no name can be found.
        MultivaluedMap<String, String> formParams = new MultivaluedMapImpl();
        formParams.add("version", SciPloreUtils.APP_VERSION_SHORT);
        String username = getUserName();
        
        if(username != null)
            formParams.add("username", username);
        else {
            SellevoPreferences.createUUID();
            username = SellevoPreferences.getAnonymousUserName();
            
            if(username != null)
                formParams.add("username", username);
            else
                return null;
        }
        formParams.add("eventdata", eventData);
        // The pair must have non-null source, algorithm and original rank, because toString is
        // called on each of them.
        formParams.add("source", titleLinkPair.getSource().toString());
        formParams.add("algorithm", titleLinkPair.getAlgorithm().toString());
        formParams.add("originalRank", titleLinkPair.getOriginal_rank().toString());
        // The rank from this client is sent next to the rank the source reported, so the two
        // orderings can be compared.
        formParams.add("sellevoRank", "" + sellevoRank);
        
        formParams.add("title", titleLinkPair.getTitle());
        
        formParams.add("keyword", keyword);
        
       
        
        try {
            final ClientResponse response =
                    WEBRESOURCE
                            .path("service/stats/usage/" + SciPloreUtils.APP_ID + "/" + event)
                            .post(ClientResponse.class, formParams);
            // On OK the body is parsed as a decimal integer. Example: a body of "42" returns 42,
            // while a body of "ok" fails to parse, is ignored and falls through to null.
            if(response.getClientResponseStatus() == ClientResponse.Status.OK) {
                final String id = response.getEntity(String.class);

                try {
                    return Integer.parseInt(id);
                }catch (final NumberFormatException ex) {
                    
                }
                
                
            } else {
                // Only the non-OK branch closes the response, because the OK branch reads the
                // body.
                response.close();
                final String msg = "Could not send Event: Application ID: " + SciPloreUtils.APP_ID + "; Event ID: " + event + "; Username: " + SellevoPreferences.getUserName() + "; Event Data: " + eventData + "; ";
            }
        }
        catch(final ClientHandlerException e) {
            final String msg = "Could not send Event: Application ID: " + SciPloreUtils.APP_ID + "; Event ID: " + event + "; Username: " + SellevoPreferences.getUserName() + "; Event Data: " + eventData + "; ";
        }
        return null;
    }

    /**
     * Outcomes of validateUserData: the two failure kinds after a transport error are told apart
     * by isInternetReachable.
     */
    public enum ValidationState {
        VALID, NOT_VALID, EXCEPTION, CONNECTION_PROBLEM, SERVICE_DOWN
    }

    /**
     * Returns true only when the service reports a version that differs, ignoring case, from
     * WEBSERVICE_VERSION_SHORT. Example: a reported "1.3" against a local "1.2" gives true. A
     * missing version, a non-OK status, an empty body or any exception gives false.
     */
    public static boolean isWebServiceOutDated(){
        try {
            ClientResponse response = WEBRESOURCE.path("service/versioncheck/"+ SciPloreUtils.WEBSERVICE_APP_ID +"/current").get(ClientResponse.class);
            if(response.getClientResponseStatus() == ClientResponse.Status.OK){

                if(response.hasEntity()){
                    String entityString = response.getEntity(String.class);
                    byte[] bytes = entityString.getBytes();
                    
                    InputStream is = new ByteArrayInputStream(bytes);
                    if(is == null){
                        return false;
                    }
                    XmlApplication app = JAXB.unmarshal( is, XmlApplication.class );
                    if(app != null && app.getVersion() != null && !app.getVersion().equalsIgnoreCase(SciPloreUtils.WEBSERVICE_VERSION_SHORT)){
                        return true;
                    }else {
                        return false;
                    }
                }
            }
            response.close();
        }catch(Exception e){
            return false;
        }
        return false;
    }
    
    /**
     * Probes an outside host with a 1 s connect timeout and no read timeout set. Any IOException,
     * including an unknown host, means unreachable.
     */
    private static boolean isInternetReachable(){
        try {
            //make a URL to a known source
            URL url = new URL("http://www.google.com");

            //open a connection to that source
            HttpURLConnection urlConnect = (HttpURLConnection)url.openConnection();

            //sets the timeout to 1 seconds
            urlConnect.setConnectTimeout(1000);

            //trying to retrieve data from the source. If there
            //is no connection, this line will fail
            urlConnect.getContent();
            // Disconnect is skipped when getContent throws, because control jumps to the catch.
            urlConnect.disconnect();

        } catch (UnknownHostException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * depending on the userState (Anonymous or possible User) returns either the userName or null
     */
    private static String getUserName(){
        // State 1 returns the registered name and state 2 returns the anonymous name. For either
        // state, a name that is null, empty or equal to the localized "anonymous" word gives null,
        // and any other state gives null too.
        switch (UserDataState.getCurrentState()){
            case 1: // registered user
                if(SellevoPreferences.getUserName() != null
                        && !SellevoPreferences.getUserName().isEmpty()
                        && !SellevoPreferences.getUserName().equalsIgnoreCase(LocalizationSupport.message("anonymous"))){

                    return SellevoPreferences.getUserName();
                }else{
                    return null;
                }
            case 2: // anonymous user
                if(SellevoPreferences.getAnonymousUserName() != null
                        && !SellevoPreferences.getAnonymousUserName().isEmpty()
                        && !SellevoPreferences.getAnonymousUserName().equalsIgnoreCase(LocalizationSupport.message("anonymous"))){

                    return SellevoPreferences.getAnonymousUserName();
                }else{
                    return null;
                }
            default:
                return null;
        }
    }

}
