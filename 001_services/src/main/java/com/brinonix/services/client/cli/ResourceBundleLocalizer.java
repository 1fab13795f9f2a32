/*
 * Localizer that resolves message keys against two properties bundles under PACKAGE_DIR, one of
 * message texts and one of message ids, for the JVM default ICU locale and time zone. Rendering
 * replaces KEY-typed arguments with bundle text and formats with String.format after
 * TextFormatterPrintf.coerce. On any failure it asks the fallback Localizer, and failing that
 * returns a '*** ' error line followed by Localizer.Generic's rendering. The two render methods
 * differ in which bundle they read and in that only the catalog version prefixes the message id.
 */
package com.brinonix.services.client.cli;

import com.brinonix.services.common.ServiceException;
import com.brinonix.services.common.dbo.MessageArgDBO;
import com.brinonix.services.common.dbo.MessageDBO;
import com.brinonix.services.common.text.Localizer;
import com.brinonix.services.common.text.TextFormatterPrintf;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localizer backed by properties files so localized messages
 * can be displayed on the CLI.
 */
public class ResourceBundleLocalizer
implements Localizer {

    public static final String MESSAGE_CATALOG_RESOURCE_NAME = "ServicesLayerMessages"; //$NON-NLS-1$
    public static final String MESSAGE_IDS_RESOURCE_NAME = "ServicesLayerMessageIds"; //$NON-NLS-1$
    static final String PACKAGE_DIR = "com/brinonix/services/client/cli/lang/"; //$NON-NLS-1$

    private Localizer fallback;

    /**
     * Must stay declared above ids and messages: instance fields initialize in textual order and
     * getResourceBundle reads locale, which would still be null if declared later.
     */
    private final ULocale locale = ULocale.getDefault();

    private final TimeZone tzone = TimeZone.getDefault();

    private final ResourceBundle ids =
        getResourceBundle(PACKAGE_DIR + MESSAGE_IDS_RESOURCE_NAME);

    private final ResourceBundle messages =
        getResourceBundle(PACKAGE_DIR + MESSAGE_CATALOG_RESOURCE_NAME);

    /**
     * Looks up the bundle for this locale through this class's class loader; a missing bundle is
     * reported on stderr and yields null, so ids and messages may be null.
     */
    public ResourceBundle getResourceBundle(String bundleName) {

        try {
            return ResourceBundle.getBundle(bundleName,
                    locale.toLocale(), getClass().getClassLoader());
        } catch (MissingResourceException mre) {
            System.err.println("*** " + mre); //$NON-NLS-1$
            System.err.flush();
            return null;
        }
    }

	public ULocale getLocale() {
		return this.locale;
	}

	public TimeZone getTimeZone() {
		return this.tzone;
	}

	public Calendar newCalendar() {
		return Calendar.getInstance(this.tzone, this.locale);
	}

	public Localizer getFallback() {
		return this.fallback;
	}

	/**
	 * Refuses any ResourceBundleLocalizer, subclasses included, as fallback; null passes, since
	 * instanceof is false for null, and removes the fallback.
	 */
	public void setFallback(Localizer value) {

		if (value instanceof ResourceBundleLocalizer)
			throw new IllegalArgumentException(value.getClass().getName());

		this.fallback = value;
	}

	public String format(String format, String... params) {

		// Params go through TextFormatterPrintf.coerce with this locale and zone before
		// String.format applies the format.
		return String.format(format, TextFormatterPrintf.coerce(this.locale, this.tzone, format, params));
	}

    /** Render given message using resource bundle stored on CLI. */
    public String render(ResourceBundle bundle, MessageDBO message) {

        String error;

        {
            try
            {
                List<MessageArgDBO> args = message.getArgs();
                List<String> strArgs = new ArrayList<String>();

                for (MessageArgDBO arg: args) {
                    String value = arg.getValue();

                    // A KEY-typed argument value is itself a message key and is replaced by its
                    // text from the same bundle.
                    if (MessageArgDBO.Datatype.KEY == arg.getDatatype()) {
                        value = bundle.getString(value);
                        if (value == null)
                            value = '[' + arg.getValue() + ']';
                    }


                    strArgs.add(value);
                }

				String key = message.getMessageKey(),format = (null != bundle ? bundle.getString(key) : null),rendered;

                if (null != format) {
                    // With no arguments the bundle text is returned as is, without String.format,
                    // so format specifiers in it are not processed.
                    if (args.isEmpty())
                        return format;

                    String[] array = strArgs.toArray(new String[args.size()]);
                    rendered = String.format(format, TextFormatterPrintf.coerce(this.locale, this.tzone, format, array));

                    if (null != rendered)
						return rendered;

					error = "rendered == null"; //$NON-NLS-1$
                } else {
					error = "format == null"; //$NON-NLS-1$
				}
            } catch (ServiceException.WrappedServiceException wse) {
                error = Localizer.Generic.getInstance().render(
                        wse.unwrap().getMessageObject());
            } catch (RuntimeException re) {
                error = re.toString();
            }

            // Failure path: a non-null fallback result wins; otherwise the note appended to error
            // records whether the fallback returned null or was absent, e.g. '*** format == null /
            // fallback == null' followed by the generic rendering.
            Localizer l = this.fallback;

            if (null != l) {

                String s = l.render(message);

                if (null != s)
					return s;

				error += " / fallback -> null"; //$NON-NLS-1$
            } else {
				error += " / fallback == null"; //$NON-NLS-1$
			}
        }

        return ("*** " //$NON-NLS-1$
                + error + '\n'
                + Localizer.Generic.getInstance().render(message));



    }

    public String render(MessageDBO message) {

		String error;

		{
			try {
				List<MessageArgDBO> args = message.getArgs();
				List<String> strArgs = new ArrayList<String>();

				for (MessageArgDBO arg : args) {
					String value = arg.getValue();

					if (MessageArgDBO.Datatype.KEY == arg.getDatatype()) {
						// Argument keys are looked up in the messages catalog, the same bundle
						// that supplies the format text.
						value = messages.getString(value);

						if (null == value)
							value = '[' + arg.getValue() + ']';
					}

					strArgs.add(value);
				}

				String key = message.getMessageKey();
				String format = null != this.messages ? this.messages.getString(key) : null;
				String rendered;

				if (null != format) {
					if (args.isEmpty())
						return format;

					String[] array = strArgs.toArray(new String[args.size()]);

					rendered = String.format(format, TextFormatterPrintf.coerce(this.locale, this.tzone, format, array));

					// Unlike the bundle-taking overload, success here prefixes the id looked up
					// under the same key in the ids bundle, giving 'id: text'; the extra 24 only
					// sizes the builder.
					if (null != rendered)
						return new StringBuilder(rendered.length() + 24).append(null != this.ids ? this.ids.getString(key) : null).append(": ") //$NON-NLS-1$
								.append(rendered).toString();

					error = "rendered == null"; //$NON-NLS-1$
				} else
					error = "format == null"; //$NON-NLS-1$
			} catch (ServiceException.WrappedServiceException wse) {
				error = Localizer.Generic.getInstance().render(wse.unwrap().getMessageObject());
			} catch (RuntimeException re) {
				error = re.toString();
			}

			Localizer l;

			// Same fallback chain as the other overload: fallback result first, then the '*** '
			// error line plus the generic rendering.
			if (null != (l = this.fallback)) {
				String s = l.render(message);

				if (null != s)
					return s;

				error += " / fallback -> null"; //$NON-NLS-1$
			} else
				error += " / fallback == null"; //$NON-NLS-1$
		}

		return "*** " + error + '\n' + Localizer.Generic.getInstance().render(message); //$NON-NLS-1$
	}
}
