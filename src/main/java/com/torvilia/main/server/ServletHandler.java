/*
 * Serves every HTTP method through doPost and routes by request URI alone: the health check
 * answers with a fixed version string, /init unpacks a zip of function code from the request body,
 * and every other path runs the loaded function. The static loader doubles as the initialised
 * flag; initFunction or loadFiles build a URLClassLoader over the unpacked directory and then
 * release semaphore permits so requests that arrived earlier can proceed. handleFunction resolves
 * the function flavour and main class once, caches both in static fields, and hands the request to
 * FunctionFlavourHandler under the function's class loader. Failures become error responses
 * carrying a status code and message.
 */
package com.torvilia.main.server;

import com.torvilia.main.util.CommonProperties;
import com.manageengine.apminsight.agent.api.CustomTracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ServletHandler extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(ServletHandler.class.getName());

    /**
     * Permits released once, when the class loader is created, enough to wake every request that
     * blocked on the semaphore while no code was loaded.
     */
    public static final Integer MAX_CONCURRENT_PERMITS = 65000;

    /**
     * Resolved lazily by handleFunction and reused by every later request; for the browser-logic
     * flavour it is overwritten with the flavour derived from the main class.
     */
    static ServerConstants.FUNCTION_FLAVOUR functionFlavour;

    private static final List<ServerConstants.FUNCTION_FLAVOUR> NON_ERROR_MESSAGE_FLAVOURS = new ArrayList<ServerConstants.FUNCTION_FLAVOUR>() {
        {
            add(ServerConstants.FUNCTION_FLAVOUR.EVENT_FUNCTION);
            add(ServerConstants.FUNCTION_FLAVOUR.CRON_FUNCTION);
        }
    };

    /**
     * Stays null until function code is loaded; doPost, initFunction and loadFiles all read a
     * non-null value as initialisation being done, and it is assigned only inside the class lock.
     */
    private static URLClassLoader loader = null;

    /**
     * Loaded through loader on the first function call and cached for all later calls.
     */
    private static Class mainClass = null;

    /**
     * Starts with no permits, so a request that finds no loader blocks in acquire until loadFiles
     * releases permits.
     */
    public static Semaphore semaphore = new Semaphore(0);

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Only the URI path decides the action, because every doXxx override delegates here
        // whatever the HTTP verb.
        String path = req.getRequestURI();
        switch (path) {
            case ServerConstants.RUOK:
                resp.setStatus(200);
                resp.getOutputStream().write("v1".getBytes());
                resp.getOutputStream().close();
                break;
            case "/init":
                if (loader == null) {
                    // A successful init answers 200 with an empty body and returns before any
                    // function runs.
                    if (initFunction(req.getInputStream())) {
                        resp.setStatus(200);
                        return;
                    }
                }
                // already initialised: fall through and execute the function
            default:
                boolean isReadLocked = false;
                try {
                    ServerUtil.USER_LOGGER.log(Level.INFO, "Execution started at :: "+System.currentTimeMillis());
                    if (loader == null) {
                        // When this environment flag parses as true, the code is taken to be in
                        // the code directory already and is loaded directly; otherwise the request
                        // waits for a concurrent /init to finish loading.
                        String functionAlreadyUnzipped = System.getenv(ServerConstants.FUNCTION_ALREADY_UNZIPPED_KEY);
                        if ((functionAlreadyUnzipped != null) && (Boolean.valueOf(functionAlreadyUnzipped))) {
                            loadFiles(new File(ServerUtil.FUNCTION_CODE_DIRECTORY_NAME));
                        } else {
                            semaphore.acquire(1);
                            // Records that a permit is held so the finally block returns exactly
                            // what was taken; requests that found a loader took none.
                            isReadLocked = true;
                        }
                    }
                    handleFunction(req, resp);
                } catch (Exception exception) {
                    String message = null;
                    Integer statusCode = 0;
                    LOGGER.log(Level.SEVERE, "Exception occurred", exception);
                    // A ServerException carries its own message and status; any other exception
                    // reports its full stack trace with the internal-server-error status.
                    if (exception instanceof ServerException) {
                        ServerException serverException = (ServerException) exception;
                        message = serverException.getMessage();
                        statusCode = serverException.getExceptionEnum().getStatusCode();
                    } else {
                        message = CommonProperties.getStackTraceAsString(exception);
                        statusCode = ServerException.EXCEPTION_MESSAGE.INTERNAL_SERVER_ERROR.getStatusCode();
                    }
                    ServerUtil.USER_LOGGER.log(Level.SEVERE, message);
                    try {
                        // If the error response itself cannot be written, the failure goes to the
                        // container as a ServletException.
                        ServerUtil.sendErrorResponse(message, statusCode, resp);
                    } catch (Exception errorException) {
                        throw new ServletException(errorException);
                    }
                } catch (NoClassDefFoundError | UnsupportedClassVersionError error) {
                    String message = CommonProperties.getStackTraceAsString(error);
                    Integer statusCode = 400;
                    try {
                        ServerUtil.sendErrorResponse(message, statusCode, resp);
                    } catch (Exception errorException) {
                        throw new ServletException(errorException);
                    }
                } finally {
                    if (isReadLocked) {
                        semaphore.release(1);
                    }
                }
                break;
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doPost(req, resp);
    }

    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doPost(req, resp);
    }

    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doPost(req, resp);
    }

    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doPost(req, resp);
    }

    @Override
    protected void doOptions(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doPost(req, resp);
    }

    private void handleFunction(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Lookup order is the environment variable, then the system property of the same name,
        // then the config file; the first present source wins and the result is kept for all later
        // requests.
        if (functionFlavour == null) {
            if(System.getenv(ServerConstants.FUNCTION_TYPE_ENV) !=null) {
                functionFlavour = ServerConstants.FUNCTION_FLAVOUR.getEnumByFlavour(System.getenv(ServerConstants.FUNCTION_TYPE_ENV));
            } else if(System.getProperty(ServerConstants.FUNCTION_TYPE_ENV) !=null) {
                functionFlavour = ServerConstants.FUNCTION_FLAVOUR.getEnumByFlavour(System.getProperty(ServerConstants.FUNCTION_TYPE_ENV));
            } else {
                functionFlavour = ServerConstants.FUNCTION_FLAVOUR.getEnumByFlavour(ServerUtil.getFunctionFlavourFromConfigFile());
            }
        }
        // A flavour that none of the sources could resolve is still null here and is reported as
        // invalid config.
        if (functionFlavour == null) {
            throw new ServerException(ServerException.EXCEPTION_MESSAGE.CONFIG_JSON_INVALID);
        }
        // The name is read from the config file on every call, but only the first load uses it
        // because mainClass is cached afterwards.
        String mainClassName = ServerUtil.getMainClassFromConfigFile();
        if (mainClassName == null) {
            throw new ServerException(ServerException.EXCEPTION_MESSAGE.INVALID_MAIN_CLASS);
        }
        try {
            if (mainClass == null) {
                mainClass = loader.loadClass(mainClassName);
                // For the browser-logic flavour the concrete flavour is derived from the loaded
                // main class, once, since this sits inside the mainClass null check.
                if (functionFlavour == ServerConstants.FUNCTION_FLAVOUR.BROWSERLOGIC_FUNCTION) {
                    functionFlavour = ServerConstants.FUNCTION_FLAVOUR.getEnumByFlavourClass(mainClass);
                    if (functionFlavour == null) {
                        throw new ServerException(ServerException.EXCEPTION_MESSAGE.CONFIG_JSON_INVALID);
                    }
                }
            }
            // When the request carries a UUID header, that UUID is sent to the log sender as a
            // JSON object before the function runs.
            if (request.getHeader(ServerConstants.REQUEST_UUID_HEADER_KEY) != null) {
                LogSender.send(ServerConstants.SPARKP_PATH.ADD_LOG_APPEND, new JSONObject().put(ServerConstants.REQUEST_UUID_KEY, request.getHeader(ServerConstants.REQUEST_UUID_HEADER_KEY)).toString());
            }
            FunctionFlavourHandler functionHandler = new FunctionFlavourHandler(request, response, functionFlavour, mainClass);
            // Boolean.valueOf of an unset variable is false, so tracking runs unless local
            // execution is set to true; the forwarded-for header serves as both transaction name
            // and request URL, and a missing user header is recorded as the text null through
            // String.valueOf.
            if (!Boolean.valueOf(System.getenv(ServerConstants.FUNCTION_LOCAL_EXECUTION))) {
                CustomTracker.setTransactionName(request.getHeader(ServerConstants.FORWARDED_FOR_HEADER_KEY));
                CustomTracker.addParameter(ServerConstants.APM_FUNCTION_ID_KEY, System.getenv(ServerConstants.FUNCTION_ID_ENV_KEY));
                CustomTracker.addParameter(ServerConstants.APM_USER_ID_KEY,String.valueOf(request.getHeader(ServerConstants.USER_HEADER_KEY)));
                CustomTracker.addParameter(ServerConstants.APM_REQUEST_URL,request.getHeader(ServerConstants.FORWARDED_FOR_HEADER_KEY));
                if(request.getHeader(ServerConstants.BG_REQUEST_UUID_HEADER_KEY) != null) {
                    CustomTracker.addParameter(ServerConstants.REQUEST_UUID_KEY,request.getHeader(ServerConstants.BG_REQUEST_UUID_HEADER_KEY));
                }
            }
            try {
                // Lets code that looks up classes or resources through the thread's context loader
                // see the function jars; a failure here is only logged and execution continues.
                Thread.currentThread().setContextClassLoader(loader);
            } catch (Exception exception) {
                LOGGER.log(Level.SEVERE, "Unable to set loader", exception);
            }
            functionHandler.executeFunction();
        } catch (ClassNotFoundException exception) {
            // Raised when the main class is found in none of the loader's jars or its directory.
            throw new ServerException(ServerException.EXCEPTION_MESSAGE.CLASS_NOT_FOUND);
        }
    }

    /**
     * This method will initialise the function by unzipping the contents from payload.
     *
     * @throws ServletException
     * @throws IOException
     */
    private static synchronized boolean initFunction(InputStream requestInputStream) throws ServletException, IOException {
        // Checked again under the class lock shared with loadFiles and loadUrlClassLoader, so only
        // one request unpacks the code; a later one returns false without reading the body.
        if (loader == null) {
            File fileDir = new File(ServerUtil.FUNCTION_CODE_DIRECTORY_NAME);
            fileDir.mkdirs();
            Path outDir = Paths.get(ServerUtil.FUNCTION_CODE_DIRECTORY_NAME);
            Path normalizedOutDir = outDir.toAbsolutePath().normalize();
            ZipInputStream inputStream = new ZipInputStream(requestInputStream);
            ZipEntry entry;
            byte[] buffer = new byte[32768];
            while ((entry = inputStream.getNextEntry()) != null) {
                // Example: an entry named ../x resolves to the code directory plus ../x, which
                // normalises to the directory's parent, fails the prefix check below and is not
                // written.
                Path filePath = outDir.resolve(entry.getName());
                // skip entries that would be written outside the target directory
                if (!filePath.toAbsolutePath().normalize().startsWith(normalizedOutDir)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    filePath.toFile().mkdirs();
                } else {
                    // Parent directories are created here for zips that hold file entries without
                    // separate directory entries.
                    if (filePath.getParent() != null) {
                        File parentDirectory = filePath.getParent().toFile();
                        if (!parentDirectory.exists()) {
                            parentDirectory.mkdirs();
                        }
                    }
                    try (FileOutputStream fos = new FileOutputStream(filePath.toFile()); BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length)) {
                        int len;
                        // Each read on the ZipInputStream stops at the end of the current entry,
                        // so this loop writes only that entry's bytes through the shared 32 KB
                        // buffer.
                        while ((len = inputStream.read(buffer)) > 0) {
                            bos.write(buffer, 0, len);
                        }
                    }
                }
            }
            // Loading follows the full extraction, so requests released by loadFiles find every
            // extracted entry on disk.
            loadFiles(fileDir);
            return true;
        }
        return false;
    }

    /**
     * This method will create class loader object for loading files and classes at runtime.
     *
     * @throws MalformedURLException
     */
    public synchronized static URLClassLoader loadUrlClassLoader(File fileDirectory) throws MalformedURLException {
        // Only top-level files are scanned, so jars in subdirectories are not added to the path.
        File[] jarFiles = fileDirectory.listFiles();
        ArrayList<URL> urlList = new ArrayList<URL>();
        for (File jarFile : jarFiles) {
            if (jarFile.getAbsolutePath().endsWith(".jar")) {
                urlList.add(new URL("file:///" + jarFile.getAbsolutePath()));
            }
        }
        // For a directory holding a.jar and b.jar the URLs become a.jar, b.jar, then the directory
        // itself with a trailing separator, so the jars are searched before the loose classes in
        // the directory.
        urlList.add(new URL("file:///" + fileDirectory.getAbsolutePath() + File.separator));
        return new URLClassLoader(urlList.toArray(new URL[urlList.size()]));
    }

    /**
     * This method will create the URL classloader for the function code and release the waiting requests.
     *
     * @throws MalformedURLException
     */
    private static synchronized void loadFiles(File fileDirectory) throws MalformedURLException {
        // Both callers can reach here; the null check keeps a second call from replacing the
        // loader or releasing permits twice.
        if (loader == null) {
            loader = loadUrlClassLoader(fileDirectory);
            // Releasing only after loader is assigned means every request woken here finds a
            // loader in handleFunction.
            semaphore.release(MAX_CONCURRENT_PERMITS);
        }
    }
}
