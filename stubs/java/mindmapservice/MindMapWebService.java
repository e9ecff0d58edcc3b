// Stand-in for the mind-map web service that SciPloreWebClient calls: a small server on this machine.
// Registered users, version records and the paper catalogue are data files beside it
// (stubs/resources/mindmapservice); anonymous users and mind maps are kept while it runs, each map
// as a file in the data folder. Start: MindMapWebService <port> <data folder>.
package mindmapservice;

import com.sun.jersey.api.container.httpserver.HttpServerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.multipart.FormDataBodyPart;
import com.sun.jersey.multipart.FormDataMultiPart;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipInputStream;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import sellevo.Gui.Transferable.TitleLinkPair;

@Path("/")
public class MindMapWebService {
    private final File dataFolder;
    private final Properties registeredUsers = new Properties();
    private final Set<String> anonymousUsers = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Map<String, String> mindMapOwners = new ConcurrentHashMap<String, String>();
    private final AtomicInteger lastMindMapId = new AtomicInteger();
    private final AtomicInteger lastEventId = new AtomicInteger();
    private final List<String[]> catalogue = new ArrayList<String[]>();

    public MindMapWebService(File dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        try (InputStream users = getClass().getResourceAsStream("users.properties")) {
            registeredUsers.load(users);
        }
        try (BufferedReader papers = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("catalogue.tsv"), StandardCharsets.UTF_8))) {
            for (String line = papers.readLine(); line != null; line = papers.readLine()) {
                catalogue.add(line.split("\t"));
            }
        }
    }

    @PUT
    @Path("user")
    public Response validateUser(@FormParam("userName") String userName, @FormParam("password") String password) {
        if (userName == null || userName.isEmpty()) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        if (password == null || !password.equals(registeredUsers.getProperty(userName))) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        return Response.ok(userName).build();
    }

    @POST
    @Path("user/{id}")
    public Response createAnonymousUser(@FormParam("userName") String userName) {
        if (userName == null || userName.isEmpty() || registeredUsers.containsKey(userName)
                || !anonymousUsers.add(userName)) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        return Response.ok().build();
    }

    @POST
    @Path("user/{name}/mindmaps")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public Response postMindMap(@PathParam("name") String name, FormDataMultiPart form) throws IOException {
        if (!isAuthorized(name, form)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        String id = String.valueOf(lastMindMapId.incrementAndGet());
        mindMapOwners.put(id, name);
        keepMindMap(id, form);
        return Response.ok(id).build();
    }

    @PUT
    @Path("user/{name}/mindmaps/{id}")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    public Response putMindMap(@PathParam("name") String name, @PathParam("id") String id, FormDataMultiPart form)
            throws IOException {
        if (!isAuthorized(name, form)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        if (!name.equals(mindMapOwners.get(id))) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        keepMindMap(id, form);
        return Response.ok(id).build();
    }

    @GET
    @Path("service/versioncheck/{appId}/current")
    @Produces(MediaType.APPLICATION_XML)
    public Response currentVersion(@PathParam("appId") String appId) {
        InputStream record = getClass().getResourceAsStream("versions/" + appId + ".xml");
        if (record == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        return Response.ok(record).build();
    }

    /** The catalogue's papers whose titles hold words of the keyword, those with most of them first. */
    @GET
    @Path("search")
    @Produces(MediaType.APPLICATION_XML)
    public List<TitleLinkPair> search(@QueryParam("keyword") String keyword, @QueryParam("limit") int limit)
            throws IOException {
        List<String> words = wordsOf(keyword);
        List<TitleLinkPair> result = new ArrayList<TitleLinkPair>();
        for (int wanted = words.size(); wanted > 0; wanted--) {
            for (String[] paper : catalogue) {
                List<String> titleWords = wordsOf(paper[0]);
                titleWords.retainAll(words);
                if (titleWords.size() == wanted && result.size() < limit) {
                    result.add(new TitleLinkPair(paper[0], new URL(paper[1]), "catalogue", "keyword-match",
                            result.size() + 1));
                }
            }
        }
        return result;
    }

    private static List<String> wordsOf(String text) {
        List<String> words = new ArrayList<String>();
        for (String word : String.valueOf(text).toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (word.length() > 1 && !words.contains(word)) {
                words.add(word);
            }
        }
        return words;
    }

    @POST
    @Path("service/stats/usage/{appId}/{event}")
    public Response usageEvent(@PathParam("appId") String appId, @PathParam("event") String event,
                               MultivaluedMap<String, String> form) {
        String userName = form.getFirst("username");
        if (userName == null || userName.isEmpty()) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        int id = lastEventId.incrementAndGet();
        System.out.println("usage event " + event + " data " + form.getFirst("eventdata") + " id " + id + ": " + form);
        return Response.ok(String.valueOf(id)).build();
    }

    /** A registered user with the right password, or an anonymous user. */
    private boolean isAuthorized(String name, FormDataMultiPart form) {
        if (anonymousUsers.contains(name)) {
            return true;
        }
        FormDataBodyPart password = form.getField("password");
        return registeredUsers.containsKey(name) && password != null
                && password.getValue().equals(registeredUsers.getProperty(name));
    }

    private void keepMindMap(String id, FormDataMultiPart form) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(form.getField("mindMap").getValueAs(InputStream.class))) {
            zip.getNextEntry();
            Files.copy(zip, new File(dataFolder, id + ".mm").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static HttpServer start(int port, File dataFolder) throws IOException {
        dataFolder.mkdirs();
        DefaultResourceConfig config = new DefaultResourceConfig();
        config.getSingletons().add(new MindMapWebService(dataFolder));
        HttpServer server = HttpServerFactory.create("http://localhost:" + port + "/rest/", config);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("web service at http://localhost:" + server.getAddress().getPort() + "/rest/");
    }
}
