/*
 * Part of the stand-in for the app's backend (see StandInServer): one client's XMPP stream.
 * No TLS; SASL DIGEST-MD5 (the JDK's own SASL server) and PLAIN, resource binding, session, an
 * empty roster, the app's requests in an <x> element (read by name, whatever its namespace), and
 * its chat messages. A wrong password gets an empty <failure/>. A second login of the same
 * account ends this session with a "conflict" stream error.
 */
package standin;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslException;
import javax.security.sasl.SaslServer;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves one client socket: run calls stream() again after each SASL success, and stream() reads
 * each top-level element whole with El.read and hands auth and response to sasl, iq to iq and
 * message to message. Binding puts the session in the server's sessions map and kicks any earlier
 * session of that account; close removes it again only if it is still the mapped one.
 */
class XmppSession implements Runnable {

	private static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";
	private static final AtomicLong ids = new AtomicLong();

	/** An element read whole from the stream. */
	static class El {
		String name, ns;
		final Map<String, String> attrs = new HashMap<>();
		final List<El> kids = new ArrayList<>();
		final StringBuilder text = new StringBuilder();

		static El read(XmlPullParser p) throws XmlPullParserException, IOException {
			El e = new El();
			e.name = p.getName();
			e.ns = p.getNamespace();
			for (int i = 0; i < p.getAttributeCount(); i++) {
				e.attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
			}
			while (true) {
				int event = p.next();
				if (event == XmlPullParser.START_TAG) {
					e.kids.add(read(p));
				} else if (event == XmlPullParser.TEXT) {
					e.text.append(p.getText());
				} else if (event == XmlPullParser.END_TAG) {
					return e;
				} else if (event == XmlPullParser.END_DOCUMENT) {
					throw new EOFException();
				}
			}
		}

		El kid(String kidName) {
			for (El k : kids) {
				if (k.name.equals(kidName)) {
					return k;
				}
			}
			return null;
		}

		String text(String kidName) {
			El k = kid(kidName);
			return k == null ? null : k.text.toString();
		}
	}

	private final StandInServer server;
	private final Socket socket;
	private Reader reader;
	private Writer writer;
	private SaslServer sasl;
	/** The account, once SASL has succeeded. */
	private String account;
	private String jid;

	XmppSession(StandInServer server, Socket socket) {
		this.server = server;
		this.socket = socket;
	}

	@Override
	public void run() {
		try {
			reader = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
			writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			while (stream()) {
				// reopened after SASL success
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			close();
		}
	}

	/** One XML stream; true when the client is to open a new one (after SASL success). */
	private boolean stream() throws Exception {
		XmlPullParser p = new MXParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(reader);
		int event = p.next();
		while (event != XmlPullParser.START_TAG) {
			if (event == XmlPullParser.END_DOCUMENT) {
				return false;
			}
			event = p.next();
		}
		send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
				+ " id='" + ids.incrementAndGet() + "' from='" + StandInServer.DOMAIN + "' version='1.0'><stream:features>"
				+ (account == null ? "<mechanisms xmlns='" + SASL_NS + "'><mechanism>DIGEST-MD5</mechanism>"
						+ "<mechanism>PLAIN</mechanism></mechanisms><register xmlns='http://jabber.org/features/iq-register'/>"
						: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>")
				+ "</stream:features>");
		while (true) {
			event = p.next();
			// A closing stream tag ends the session here without the server sending its own
			// closing stream tag, which an RFC 6120 server sends before it closes.
			if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
				return false;
			}
			if (event != XmlPullParser.START_TAG) {
				continue; // whitespace keep-alives
			}
			El el = El.read(p);
			if ("auth".equals(el.name) || "response".equals(el.name)) {
				if (sasl(el)) {
					return true;
				}
			} else if ("iq".equals(el.name)) {
				iq(el);
			} else if ("message".equals(el.name)) {
				message(el);
			}
		}
	}

	// ---------------------------------------------------------------- SASL

	/** True once authenticated. */
	private boolean sasl(El el) throws IOException {
		try {
			String text = el.text.toString().trim();
			// "=" is an empty initial response
			byte[] in = Base64.getDecoder().decode("=".equals(text) ? "" : text);
			if ("auth".equals(el.name) && "PLAIN".equals(el.attrs.get("mechanism"))) {
				// authzid \0 authcid \0 password
				String[] parts = new String(in, StandardCharsets.UTF_8).split("\0", -1);
				String password = parts.length == 3 ? server.password(parts[1]) : null;
				return password != null && password.equals(parts[2]) ? success(parts[1]) : failure();
			}
			if ("auth".equals(el.name)) {
				if (!"DIGEST-MD5".equals(el.attrs.get("mechanism"))) {
					return failure();
				}
				sasl = Sasl.createSaslServer("DIGEST-MD5", "xmpp", StandInServer.DOMAIN, null, this::callbacks);
			} else if (sasl == null) {
				return failure();
			} else if (sasl.isComplete()) {
				// the client's empty answer to rspauth
				return success(sasl.getAuthorizationID());
			}
			send("<challenge xmlns='" + SASL_NS + "'>" + Base64.getEncoder().encodeToString(sasl.evaluateResponse(in))
					+ "</challenge>");
			return false;
		} catch (SaslException | IllegalArgumentException e) {
			sasl = null;
			return failure();
		}
	}

	private void callbacks(Callback[] callbacks) throws UnsupportedCallbackException {
		String user = null;
		for (Callback cb : callbacks) {
			if (cb instanceof NameCallback) {
				user = ((NameCallback) cb).getDefaultName();
				((NameCallback) cb).setName(user);
			}
		}
		for (Callback cb : callbacks) {
			if (cb instanceof RealmCallback) {
				((RealmCallback) cb).setText(((RealmCallback) cb).getDefaultText());
			} else if (cb instanceof PasswordCallback) {
				String password = user == null ? null : server.password(user);
				// no password for an unknown user: the SASL server then fails
				if (password != null) {
					((PasswordCallback) cb).setPassword(password.toCharArray());
				}
			} else if (cb instanceof AuthorizeCallback) {
				AuthorizeCallback ac = (AuthorizeCallback) cb;
				ac.setAuthorized(ac.getAuthenticationID().equalsIgnoreCase(ac.getAuthorizationID()));
			} else if (!(cb instanceof NameCallback)) {
				throw new UnsupportedCallbackException(cb);
			}
		}
	}

	private boolean success(String name) throws IOException {
		account = name.toLowerCase(java.util.Locale.ROOT);
		sasl = null;
		send("<success xmlns='" + SASL_NS + "'/>");
		return true;
	}

	private boolean failure() throws IOException {
		send("<failure xmlns='" + SASL_NS + "'/>");
		return false;
	}

	// ---------------------------------------------------------------- stanzas

	private void iq(El iq) throws IOException {
		String type = iq.attrs.get("type");
		String id = esc(iq.attrs.get("id"));
		El child = iq.kids.isEmpty() ? null : iq.kids.get(0);
		if (!("get".equals(type) || "set".equals(type)) || child == null) {
			// An iq of type get or set with no child element also gets no reply in this stub,
			// whereas RFC 6120 requires every get or set request to be answered with a result or
			// an error.
			return; // results and errors (e.g. to a ping) need no answer
		}
		String result = "<iq type='result' id='" + id + "'";
		if ("x".equals(child.name)) {
			String[] reply = server.request(account, child.text("ecode"), String.valueOf(child.text("icode")),
					child.text("data"));
			send(result + ">" + x(child.text("serial"), child.text("ecode"), child.text("icode"), reply[0], reply[1],
					esc(reply[2])) + "</iq>");
		} else if ("jabber:iq:register".equals(child.ns) && "set".equals(type)) {
			Map<String, String> fields = new HashMap<>();
			for (El k : child.kids) {
				fields.put(k.name, k.text.toString());
			}
			int code;
			if (account != null) {
				server.changePassword(account, fields.get("password"));
				code = 0;
			} else {
				code = server.register(fields);
			}
			send(code == 0 ? result + "/>"
					: "<iq type='error' id='" + id + "'><error code='" + code + "' type='cancel'><"
							+ (code == 409 ? "conflict" : "not-allowed")
							+ " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
		} else if (account != null && "bind".equals(child.name)) {
			String resource = child.text("resource");
			// When the client asks for no resource, this stub binds the same fixed resource "11"
			// every time, where an RFC 6120 server generates a resource for the session.
			jid = account + "@" + StandInServer.DOMAIN + "/" + (resource == null ? "11" : resource);
			XmppSession old = server.sessions.put(account, this);
			if (old != null && old != this) {
				old.kick();
			}
			send(result + "><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + esc(jid) + "</jid></bind></iq>");
		} else if (account != null && "session".equals(child.name)) {
			send(result + "/>");
		} else if (account != null && "jabber:iq:roster".equals(child.ns)) {
			send(result + "><query xmlns='jabber:iq:roster'/></iq>");
		} else {
			send("<iq type='error' id='" + id + "'><error code='501' type='cancel'><feature-not-implemented"
					+ " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
		}
	}

	private void message(El message) throws IOException {
		El x = message.kid("x");
		if (x == null || jid == null) {
			return;
		}
		String icode = x.text("icode");
		String serial = x.text("serial");
		if ("208".equals(icode)) {
			String rcode = server.storeChat(account, serial, x.text("data")) ? "0" : "1";
			send(message(x(serial, x.text("ecode"), "2080", rcode, null, null)));
		} else if ("2020".equals(icode) || "2060".equals(icode)) {
			server.recordReceipt(account, icode, serial);
		}
	}

	/**
	 * An operator's push (206 agent reply, 202 enterprise push); answers its serial. The data is
	 * escaped twice for & and <, as the client re-reads the extension's text without escaping it.
	 */
	String push(String icode, String data) throws IOException {
		String serial = "push" + ids.incrementAndGet() + "_" + System.currentTimeMillis();
		String ecode = account.substring(0, account.indexOf('$'));
		send(message(x(serial, ecode, icode, null, null, esc(data.replace("&", "&amp;").replace("<", "&lt;")))));
		return serial;
	}

	private String message(String x) {
		return "<message to='" + esc(jid) + "' from='" + StandInServer.DOMAIN + "'><body>PMessage</body>" + x + "</message>";
	}

	/** The app's <x> element; data comes escaped, the rest is escaped here. Empty fields are left out. */
	private static String x(String serial, String ecode, String icode, String rcode, String rmsg, String escapedData) {
		return "<x xmlns='" + StandInServer.APP_NS + "'>" + field("serial", esc(serial)) + field("ecode", esc(ecode))
				+ field("icode", esc(icode)) + field("data", escapedData) + field("rcode", esc(rcode))
				+ field("rmsg", esc(rmsg)) + "</x>";
	}

	private static String field(String name, String value) {
		return value == null || value.isEmpty() ? "" : "<" + name + ">" + value + "</" + name + ">";
	}

	static String esc(String s) {
		return s == null ? null
				: s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private void kick() {
		try {
			send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
		} catch (IOException e) {
			// already gone
		}
		close();
	}

	private synchronized void send(String xml) throws IOException {
		writer.write(xml);
		writer.flush();
	}

	void close() {
		if (account != null) {
			server.sessions.remove(account, this);
		}
		try {
			socket.close();
		} catch (IOException e) {
			// closed already
		}
	}
}
