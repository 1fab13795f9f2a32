package com.brinonix.services.client.jfs.was;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.client.dbo.User;
import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.util.Base64;
import com.ibm.websphere.security.WebTrustAssociationException;
import com.ibm.websphere.security.WebTrustAssociationFailedException;
import com.ibm.wsspi.security.tai.TAIResult;
import com.ibm.wsspi.security.tai.TrustAssociationInterceptor;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Trust association interceptor for requests under /jazz. A request is accepted through a
 * bf_session header, a bf_session cookie or a Basic Authorization header, and then gets a
 * WebSphere subject with its groups.
 */
public class JazzAutomationTAI implements TrustAssociationInterceptor {
	
	private final static Logger log = Logger.getLogger(JazzAutomationTAI.class.getName()); 
	

	private final static String session_cookie_name = "bf_session";
	private final static String authorization_header = "Authorization";
	/**
	 * The trailing space is part of the prefix. Its six characters are skipped by substring(6)
	 * when the header is decoded.
	 */
	private final static String basic_auth_header = "Basic ";
	private final static String context_root = "/jazz";
	
	private String bf_admin_user = "root";
	private String bf_admin_pass = "root";
	private String bf_domain = "<default>";
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.wsspi.security.tai.TrustAssociationInterceptor#cleanup()
	 */
	public void cleanup(){
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.wsspi.security.tai.TrustAssociationInterceptor#getType()
	 */
	public String getType(){
		return "JazzAutomationTAI";
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.wsspi.security.tai.TrustAssociationInterceptor#getVersion()
	 */
	public String getVersion() {
		return "1.0";
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.wsspi.security.tai.TrustAssociationInterceptor#initialize(java.util.Properties)
	 */
	public int initialize(Properties props) throws WebTrustAssociationFailedException {
		// Properties configured for the interceptor are passed in here
		if (props != null) {
			// Properties that are absent, or null props, leave the field defaults in place.
			if (props.getProperty("bf_admin_user") != null)
				this.bf_admin_user = props.getProperty("bf_admin_user");
			if (props.getProperty("bf_admin_pass") != null)
				this.bf_admin_pass = props.getProperty("bf_admin_pass");
			if (props.getProperty("bf_domain") != null)
				this.bf_domain = props.getProperty("bf_domain");
		}
		// Initialize method will return a status code to the web container which indicates whether the call was successful or not
		// returning a 0 indicates success
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.wsspi.security.tai.TrustAssociationInterceptor#isTargetInterceptor(javax.servlet.http.HttpServletRequest)
	 */		
	public boolean isTargetInterceptor(HttpServletRequest httpServletRequest) throws WebTrustAssociationException {
		log.fine("Http Request URI: " + httpServletRequest.getRequestURI());

		// Only handle requests under the context root
		if(httpServletRequest.getRequestURI().startsWith(context_root)) {

			/*
			 * Returning true from this method tells the web container to use the JazzAutomationTAI for the current request.
			 * Here is where we check to see if we can handle the current request, if so then return true else return false.
			 */
			Cookie[] cookieList = null;

			// First preference is given to standard bf_session HTTP header
			if (httpServletRequest.getHeader(session_cookie_name) != null) {
				log.fine("Found header: " + session_cookie_name);
				return true;
			}
			// Second preference is given to standard Basic Authorization header
			String header = httpServletRequest.getHeader(authorization_header);
			// The prefix match is case-sensitive, so "basic " is not claimed here.
			if (header != null && header.startsWith(basic_auth_header)) {
				log.fine("Found Basic header: " + authorization_header);
				return true;
			}
			// Cookies are checked last. getCookies() returns null when the request carries none.
			cookieList = httpServletRequest.getCookies();  
			if(cookieList == null) {
				return false;
			}  
			// Finally check for a bf_session cookie
			try {
				// Only the cookie name is checked here. Its value is validated later, in
				// negotiateValidateandEstablishTrust.
				for (Cookie cookie : cookieList) {
					if (cookie.getName().equals(session_cookie_name)) {
						log.fine("Found cookie: " + session_cookie_name);
						return true;
					} 
				}
			} catch (Exception e) {
				log.warning("Exception authenticating bf_session cookie user: " + e);
			}
			return false;
		}  else {
			return false;
		}
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.wsspi.security.tai.TrustAssociationInterceptor#negotiateValidateandEstablishTrust(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public TAIResult negotiateValidateandEstablishTrust(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws WebTrustAssociationFailedException {
		// Sources are tried in order: header, then cookie, then Basic. Each success overwrites
		// principal, so Basic beats the cookie and the cookie beats the header. A failure in one
		// source is logged and the next source is still tried.
		APIClientConnection conn = null;
		try {
			// Collect the information needed to create an authenticated user and to create a WebSphere subject.
			String username = null;
			String password = null;
			List<String> groups = null;
			JazzAutomationUserPrincipal principal = null;
			log.fine("Http Request URI: " + httpServletRequest.getRequestURI());
			
			// Print the contents of the HTTP request.
			log.fine(debugGetAllHttpHdrs(httpServletRequest));

			String login_token;
			Cookie[] cookieList = null;
			
			// First check for the session id passed as an HTTP Header.
			login_token = httpServletRequest.getHeader(this.session_cookie_name);
			if (login_token != null) {
				try {
					username = loginWithToken(login_token);
					principal = new JazzAutomationUserPrincipal(username);
				} catch (Exception e) {
					log.warning("Exception authenticating bf_session header user: " + e);
				}
			}
			// Then check for cookie logins
			cookieList = httpServletRequest.getCookies();  
			if(cookieList != null) {
				try {
					// With several bf_session cookies, the last valid one wins. The first
					// exception stops the loop.
					for (Cookie cookie : cookieList) {
						// The bf_session cookie should be a valid token, simply pass it in to authenticate.
						if (cookie.getName().equals(this.session_cookie_name)) {
							login_token = cookie.getValue();
							log.fine("Found " + this.session_cookie_name + " cookie.");
							username = loginWithToken(login_token);
							principal = new JazzAutomationUserPrincipal(username);
						} 
					}
				} catch (Exception e) {
					// If there is an exception trying to authenticate the cookie, clear the cookie and continue on.
					clearSessionCookie(httpServletResponse);
					// The rejected cookie is cleared so the browser stops sending it.
					log.warning("Exception authenticating bf_session cookie user: " + e);
				}
			}
			// Finally check basic authorization header, which updates the session cookie
			String authorizationHeader = httpServletRequest.getHeader(this.authorization_header);
			if(authorizationHeader != null && authorizationHeader.startsWith(this.basic_auth_header)) {
				try {
					// Decode the base64-encoded authorization header.
					authorizationHeader = new String(Base64.decode(authorizationHeader.substring(6)));
					// Split the authorization header by colon
					int idx = authorizationHeader.indexOf(':');
					username = authorizationHeader.substring(0, idx);
					password = authorizationHeader.substring(idx + 1);
					log.fine("Authenticating basic user: " + username);
					// Authenticate the user to the API server
					conn = new APIClientConnection();
					String token = conn.authUser(username, password, bf_domain);
					if (token != null) {
						// The resulting principal simply stores the username.
						principal = new JazzAutomationUserPrincipal(username);
						// The new token is returned as a cookie so that later requests
						// authenticate through the cookie path.
						setSessionCookie(token, httpServletResponse);
					} else {
						log.warning("Basic authentication failed for user: " + username);
					}
				} catch (Exception e) {
					log.warning("Exception authenticating basic auth user: " + e);
				}
			}     
			// If a principal was created, create the subject and complete the authentication
			if (principal != null) {			
				// Failures here are not caught locally. They reach the outer handler and become
				// WebTrustAssociationFailedException.
				groups = JazzAutomationUserAssertion.getInstance().getGroupsForUser(principal.getName(), bf_admin_user, bf_admin_pass, bf_domain);
				Subject subject = JazzAutomationUserAssertion.getInstance().createWASSubject(principal, groups);
				return TAIResult.create(HttpServletResponse.SC_OK, principal.getName(), subject);
			} else {
				log.fine("No principal created, sending back a forbidden status.");
				// Reached when no source produced a principal, including when every source failed.
				return TAIResult.create(HttpServletResponse.SC_FORBIDDEN);
			}
		} catch(Exception e) {
			String message = ("Error during negotiate: " + e.getClass().getName() + ": " + e.getMessage());
			log.log(Level.FINE, message, e);
			throw new WebTrustAssociationFailedException(message);
		} finally {
			// Only the Basic step opens conn. The token logins open and close their own
			// connections.
			if (conn != null) {
				try {
					conn.close();
				} catch (IOException e2) {
					log.log(Level.FINE, "IOException closing connection.", e2);
				}
			}
		}
	}
		

	/**
	 * Builds a debug dump of the request. Header names are compared in lower case, and credential,
	 * cookie and session headers are left out. Names containing "password" are skipped everywhere.
	 */
	private String debugGetAllHttpHdrs(HttpServletRequest req) {
		StringBuffer sb = new StringBuffer(512);

		try {
			sb.append("Method: " + req.getMethod() + "\n");
			sb.append("Headers: " + "\n\n");
			for (Enumeration<?> e = req.getHeaderNames();  e.hasMoreElements();  ) {
				String key = (String)e.nextElement();
				String lowerKey = key.toLowerCase();

				// Credential and session headers are left out
				if ( lowerKey.indexOf("password") == -1 && !lowerKey.equals("authorization")
						&& !lowerKey.equals("cookie") && !lowerKey.equals(session_cookie_name) ) {			 
					sb.append(key).append("=");
					sb.append("["). append(req.getHeader(key)).append("]\n");
				}
			}
			sb.append("Attributes: " + "\n\n");
			for (Enumeration<?> e = req.getAttributeNames();  e.hasMoreElements();  ) {
				String key = (String)e.nextElement();					
				if ( key.toLowerCase().indexOf("password") == -1 ) {
					sb.append(key).append("=");
					sb.append("["). append(req.getAttribute(key)).append("]\n");
				}
			}
			sb.append("Parameters: " + "\n\n");
			for (Enumeration<?> e = req.getParameterNames();  e.hasMoreElements();  ) {
				String key = (String)e.nextElement();
				if ( key.toLowerCase().indexOf("password") == -1 ) {			 
					sb.append(key).append("=");
					sb.append("["). append(req.getParameter(key)).append("]\n");
				}
			}
		} catch (Throwable t) {
			log.fine("Error getting debug info: " + t);
		}
		return sb.toString();
	}

	
	/**
	 * Update the browser cookie with the session value, using bf_session as the cookie key.
	 * @param token
	 * @param response
	 */
	private void setSessionCookie(String token, HttpServletResponse response) {
		Cookie cookie = new Cookie(session_cookie_name, token);
		// A max age of -1 keeps the cookie only for the browser session. Path "/" sends it on
		// every path of the host.
		cookie.setMaxAge(-1);
		cookie.setPath("/");
		cookie.setSecure(true);
		response.addCookie(cookie);
	}
	
	/**
	 * Clear the bf_session cookie.
	 * @param response
	 */
	private void clearSessionCookie(HttpServletResponse response) {
		Cookie cookie = new Cookie(session_cookie_name, "");
		// A max age of 0 deletes the cookie. The path must match the one used in setSessionCookie
		// for the browser to replace it.
		cookie.setMaxAge(0);
		cookie.setPath("/");
		response.addCookie(cookie);
	}	
	
	
	/**
	 * Logs in to the API Server using the specified session token, and returns the user name.
	 * @param token
	 * @return
	 * @throws ServiceException
	 * @throws IOException
	 */
	private String loginWithToken(String token) throws ServiceException, IOException {
		APIClientConnection conn = null;
		try {
			conn = new APIClientConnection();
			// authToken returns the connection to use from here on, so the result is assigned back
			// to conn.
			conn = conn.authToken(token);
			String userUuid = conn.getUserUuid();
			User currentUser = User.findByUuid(conn, userUuid);
			log.fine("Returning authenticated token user: " + currentUser.getLogin());
			return currentUser.getLogin();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (IOException e2) {
					log.log(Level.FINE, "IOException closing connection.", e2);
				}
			}
		}
	}
}
