/*
 * Base for REST clients that send every request through one HTTP client, which the static block
 * builds once with system proxy settings and a credentials provider that can be changed later.
 * Each request helper builds a fresh RestTemplate via createRestTemplate, which first syncs proxy
 * credentials from saved settings. The helper then adds converters for its body type and exchanges
 * with getUrl() or a URL the caller passes. A 407 response becomes
 * ProxyAuthenticationRequiredException in the error handler, and every failure is rethrown as a
 * NetworkServiceException whose localized message exceptionHandler picks.
 */
package com.alvinix.one.mobile.network;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alvinix.one.mobile.R;
import com.alvinix.one.mobile.ServiceDeskApp;
import com.alvinix.one.mobile.Settings;
import com.alvinix.one.mobile.exception.NetworkServiceException;
import com.alvinix.one.mobile.exception.ProxyAuthenticationRequiredException;
import com.alvinix.one.mobile.helpers.Utils;
import com.alvinix.one.mobile.ui.activity.ProxyAuthenticateDialog;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProviderHC4;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Sort of interface for concrete service listener api's
 */
public abstract class AbstractRestClient {

    private static final String TAG = "AbstractRestClient";

    /**
     * Sent as the User-Agent header by each of the three POST helpers.
     */
    private static final String USER_AGENT = "C1 Mobile Android";

    /**
     * Target of postForm, postMultipartForm and postJson; getJson receives its URL from the caller
     * instead.
     */
    protected abstract String getUrl();

    /** Implementation of error handler */
    static class RestClientErrorHandler extends DefaultResponseErrorHandler {

        /**
         * Splits a challenge into scheme and parameters at the first whitespace run, e.g. Basic
         * realm="corp" gives group 1 Basic and group 2 realm="corp".
         */
        private Pattern challengePattern = Pattern.compile("(\\S+)\\s+(.+)");

        private RestClientErrorHandler() {}

        @Override
        public void handleError(ClientHttpResponse response) throws IOException {
            // Only a 407 that carries a Proxy-Authenticate header gets special treatment; any
            // other error status, or a 407 without that header, goes to the default handling
            // below.
            if (response.getStatusCode() == HttpStatus.PROXY_AUTHENTICATION_REQUIRED
                    && response.getHeaders().containsKey("Proxy-Authenticate")) {
                // When the proxy sends several challenge headers, only the first one is read.
                String challenge = response.getHeaders().get("Proxy-Authenticate").get(0);
                Log.w(TAG, "Proxy authentication required: challenge=" + challenge);
                Matcher m = challengePattern.matcher(challenge);
                if (m.matches()) {
                    throw new ProxyAuthenticationRequiredException(m.group(1), m.group(2));
                }
                else {
                    // A challenge with no parameters, such as a bare scheme word, does not match
                    // the pattern, so the exception carries neither scheme nor params.
                    throw new ProxyAuthenticationRequiredException();
                }
            }
            super.handleError(response);
        }
    }

    /**
     * All four fields are static, so every subclass and instance shares one client and one
     * credentials provider, and adjustProxy changes credentials for all of them at once.
     */
    private static CredentialsProvider credentialsProvider;
    private static CloseableHttpClient httpClient;
    private static ClientHttpRequestFactory requestFactory;
    private static ResponseErrorHandler responseErrorHandler;

    static {
        // useSystemProperties makes the client follow the JVM proxy properties, the same
        // http.proxyHost and http.proxyPort that adjustProxy reads.
        HttpClientBuilder httpClientBuilder = HttpClients.custom().useSystemProperties();

        credentialsProvider = new BasicCredentialsProviderHC4();

        // The built client keeps a reference to this provider object, so credentials that
        // adjustProxy sets or clears later apply without rebuilding the client.
        httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);

        httpClient = httpClientBuilder.build();

        requestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);

        responseErrorHandler = new RestClientErrorHandler();
    }

    /**
     * Each call returns a new converter, but all of them use the mapper from
     * Utils.getObjectMapper, so request and response bodies share its settings.
     */
    protected MappingJackson2HttpMessageConverter newJsonConverter() {
        MappingJackson2HttpMessageConverter jsonConverter = new MappingJackson2HttpMessageConverter();
        jsonConverter.setObjectMapper( Utils.getObjectMapper() );
        return jsonConverter;
    }

    protected <T> ResponseEntity<T> postForm(MultiValueMap<String, String> parameters, Class<T> responseType) throws NetworkServiceException {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            headers.setUserAgent(USER_AGENT);

            HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(parameters, headers);

            RestTemplate restTemplate = createRestTemplate();
            // The form converter writes the url-encoded request body, and the JSON converter added
            // after it is there to read a JSON response.
            restTemplate.getMessageConverters().add( new FormHttpMessageConverter() );
            restTemplate.getMessageConverters().add( newJsonConverter() );

            return restTemplate.exchange(getUrl(), HttpMethod.POST, requestEntity, responseType);
        } catch (Exception e) {
            Log.e(TAG, "Post form failed", e);
            // Any failure, including exceptions raised by the error handler, is logged and then
            // mapped by exceptionHandler.
            throw exceptionHandler(e);
        }
    }


    /**
     * To be used to upload form data with binary objects. For Example, file object.
     */
    protected <T> ResponseEntity<T> postMultipartForm(MultiValueMap<String, Object> parameters, Class<T> responseType) throws NetworkServiceException {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.MULTIPART_FORM_DATA);
            headers.setUserAgent(USER_AGENT);

            HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(parameters, headers);

            RestTemplate restTemplate = createRestTemplate();
            FormHttpMessageConverter formDataConverter = new FormHttpMessageConverter();
            // Adding the JSON converter as a part converter lets object-valued parts be written as
            // JSON inside the multipart body; the second JSON converter reads the response.
            formDataConverter.addPartConverter( newJsonConverter() );
            restTemplate.getMessageConverters().add( formDataConverter );
            restTemplate.getMessageConverters().add( newJsonConverter() );

            return restTemplate.exchange(getUrl(), HttpMethod.POST, requestEntity, responseType);
        } catch (Exception e) {
            Log.e(TAG, "Post form failed", e);
            throw exceptionHandler(e);
        }
    }

    protected <T> ResponseEntity<T> postJson(Object bodyData, Class<T> responseType) throws NetworkServiceException {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.setUserAgent(USER_AGENT);

            HttpEntity<Object> requestEntity = new HttpEntity<>(bodyData, headers);

            RestTemplate restTemplate = createRestTemplate();
            // One JSON converter serves both directions here: it writes bodyData and reads the
            // response.
            restTemplate.getMessageConverters().add( newJsonConverter() );

            return restTemplate.exchange(getUrl(), HttpMethod.POST, requestEntity, responseType);
        } catch (Exception e) {
            Log.e(TAG, "Post json failed", e);
            throw exceptionHandler(e);
        }
    }

    @NonNull
    private NetworkServiceException exceptionHandler(Exception exception) {
        // The offline check comes first, so on an offline device its message wins over every other
        // cause, even a proxy or SSL failure.
        if( !Utils.isOnline() ) {
            return new NetworkServiceException(ServiceDeskApp.getStringById(R.string.error_network_offline), exception);
        } else if( exception instanceof RestClientException ) {
            // A proxy challenge is expected as the cause of a RestClientException. For Basic auth
            // the realm is extracted and a dialog asks for proxy credentials, and the generic
            // error is still returned for this request.
            if( exception.getCause() instanceof ProxyAuthenticationRequiredException ){
                ProxyAuthenticationRequiredException authRequiredException = (ProxyAuthenticationRequiredException) exception.getCause();
                if( authRequiredException.isBasicAuthRequired() ){
                    // matches() needs the whole parameter string to start with realm=" and end
                    // with a quote, so realm="corp" yields corp, and any other shape leaves realm
                    // null for the dialog.
                    Pattern p = Pattern.compile("realm=\"(.+)\"");
                    String params = authRequiredException.getParams();
                    Matcher m = p.matcher(params);
                    String realm = m.matches() ? m.group(1) : null;

                    ProxyAuthenticateDialog.show(realm);
                }
            } else if( exception.getCause() instanceof SSLException ) {
                return new NetworkServiceException(ServiceDeskApp.getStringById(R.string.error_network_ssl), exception);
            }

            // Non-Basic proxy schemes and other RestClientExceptions end here with the generic
            // message.
            return new NetworkServiceException(ServiceDeskApp.getStringById(R.string.error_network_generic), exception);
        }

        // Any exception that is not a RestClientException gets the unexpected response message.
        return new NetworkServiceException(ServiceDeskApp.getStringById(R.string.error_network_unexpected_response), exception);
    }

    private synchronized RestTemplate createRestTemplate() throws Exception {
        // Proxy credentials are synced before every request, so a proxy or saved login that
        // changed in settings applies to the next call.
        adjustProxy();

        // Each request gets its own template over the shared factory, so converters that one
        // caller adds never pile up on another caller's template.
        RestTemplate restTemplate = new RestTemplate(requestFactory);

        restTemplate.setErrorHandler(responseErrorHandler);

        // This replaces the shared requestFactory set above, for this template only.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Browser-compatible hostname verification is used for android versions less than LOLLIPOP
            restTemplate.setRequestFactory(new RequestFactory(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER));
        }

        return restTemplate;
    }

    /**
     * Rules: with no proxy host property, all credentials are cleared. With a proxy but no saved
     * list, the provider is left as is. A saved entry for this host and port registers its
     * credentials. Without a saved entry, the credentials are cleared, as the provider keeps only
     * saved ones and has no call that removes one scope.
     */
    private synchronized void adjustProxy() {
        // The proxy host is read again on every call instead of being cached.
        String proxyHost = System.getProperty("http.proxyHost");

        if (TextUtils.isEmpty(proxyHost)) {
            credentialsProvider.clear();
        } else {
            String proxyPort = System.getProperty("http.proxyPort");
            AuthProxyInfo proxyInfo = new AuthProxyInfo(proxyHost, proxyPort);
            List<AuthProxyInfo> authProxies = Settings.fetchProxyAuthInfo();
            if (authProxies != null) {
                AuthScope authScope = new AuthScope(proxyInfo.getHost(), proxyInfo.getPort());
                // The credentials already stored for this host and port are fetched so they can be
                // compared with the saved entry and not registered again when unchanged.
                Credentials credentials = credentialsProvider.getCredentials(authScope);
                // The lookup relies on AuthProxyInfo.equals to find the saved entry for the
                // current proxy.
                int idx = authProxies.indexOf(proxyInfo);
                if (idx != -1) {
                    AuthProxyInfo authProxyInfo = authProxies.get(idx);
                    // Credentials are registered when none are stored yet, or when the username or
                    // password differs from the saved entry.
                    if (credentials == null
                            || !credentials.getUserPrincipal().getName().equals(authProxyInfo.getUsername())
                            || !credentials.getPassword().equals(authProxyInfo.getPassword())){
                        Log.i(TAG, "Proxy AuthScope registered: " + authScope);
                        credentialsProvider.setCredentials(authScope, new UsernamePasswordCredentials(authProxyInfo.getUsername(), authProxyInfo.getPassword()));
                    } else {
                        Log.v(TAG, "Proxy AuthScope unchanged: " + authScope);
                    }
                } else {
                    Log.i(TAG, "Proxy AuthScope unregistered: " + authScope);
                    credentialsProvider.clear();
                }
            }
        }
    }

    /**
     * Unlike the POST helpers, this takes its URL from the caller and sets no content type or
     * User-Agent; failures go through the same exceptionHandler mapping.
     */
    protected <T> ResponseEntity<T> getJson(Class<T> responseType, String requestUrl) throws NetworkServiceException {
        try {
            HttpHeaders headers = new HttpHeaders();
            HttpEntity<Object> requestEntity = new HttpEntity<>(null, headers);

            RestTemplate restTemplate = createRestTemplate();
            restTemplate.getMessageConverters().add( newJsonConverter() );

            return restTemplate.exchange(requestUrl, HttpMethod.GET, requestEntity, responseType);
        } catch (Exception e) {
            Log.e(TAG, "Get json failed", e);
            throw exceptionHandler(e);
        }
    }
}
