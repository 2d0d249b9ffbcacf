/*
 * Holds string constants for vCard-style property semantics. These are the property names, the
 * parameter names TYPE, VALUE, ENCODING, LANGUAGE and CHARSET, the allowed values per property
 * type, three delimiters and some defaults. The class has no methods or state; callers compare or
 * build strings against these values. Several constants are aliases of others, so changing a
 * shared value changes every alias.
 */
package com.sap.mobile.lib.parser;

/**
 * RFC 2426
 */
public class Semantics
{
	/**
	 * Property-name tokens. They are upper case, unlike the SAP extension name near the end.
	 */
	public static final String PROPERTY_SEMANTIC_BIRTHDAY = "BDAY";

	public static final String PROPERTY_SEMANTIC_AGENT = "AGENT";

	public static final String PROPERTY_SEMANTIC_FORMATTED_NAME = "FN";

	public static final String PROPERTY_SEMANTIC_ORG = "ORG";
	
	public static final String PROPERTY_SEMANTIC_PHOTO = "PHOTO";
	
	/**
	 * Name of the parameter whose values are the *_TYPE_* constants further down, chosen per
	 * property (address, email, key, photo, logo, sound, tel, label).
	 */
	public static final String PROPERTY_PARAMETER_TYPE = "TYPE";
	
	/**
	 * <i>INLINE</i> -- value type is inline specifically encoded binary entity
	 * <i>URL</i> -- value type points to media object elsewhere
	 * <i>CONTENT-ID</i> -- value is an identifier
	 */
	public static final String PROPERTY_PARAMETER_VALUELOCATION = "VALUE";
	
	/**
	 * binary value encoding formats
	 */
	public static final String PROPERTY_PARAMETER_ENCODING = "ENCODING";
	
	/**
	 * Paired with PARAMETER_LANGUAGE_DEFAULT, "en-US", at the end of the class.
	 */
	public static final String PROPERTY_PARAMETER_LANGUAGE = "LANGUAGE";

	/**
	 * Paired with PARAMETER_CHARSET_DEFAULT, "ASCII".
	 */
	public static final String PROPERTY_PARAMETER_CHARSET= "CHARSET";

	/**
	 * Its TYPE values are X509 and PGP, defined further down.
	 */
	public static final String PROPERTY_SEMANTIC_KEY = "KEY";

	public static final String PROPERTY_SEMANTIC_LOGO= "LOGO";

	/**
	 * Example value <i>-0500</i>
	 */
	public static final String PROPERTY_SEMANTIC_TIMEZONE = "TZ";
	
	public static final String PROPERTY_SEMANTIC_EMAIL = "EMAIL";
	
	public static final String PROPERTY_SEMANTIC_GEOLOCATION = "GEO";

	/**
	 * ADR takes the address types DOM, HOME, INTL, PARCEL, POSTAL and WORK; LABEL reuses four of
	 * them.
	 */
	public static final String PROPERTY_SEMANTIC_ADDRESS = "ADR";

	public static final String PROPERTY_SEMANTIC_LABEL = "LABEL";

	public static final String PROPERTY_SEMANTIC_TEL = "TEL";

    /**
     * N is distinct from FN above, so code comparing property names must use the exact one-letter
     * token.
     */
    public static final String PROPERTY_SEMANTIC_NAME = "N";

	/**
	 * Corresponds to the website of an object.
	 */
	public static final String PROPERTY_SEMANTIC_URL = "URL";
	
	public static final String PROPERTY_SEMANTIC_VERSION = "VERSION";

	/**
	 * corresponds a friendly name for an object
	 */
	public static final String PROPERTY_SEMANTIC_NICKNAME = "NICKNAME";

	/**
	 * contains supplement textual information
	 */
	public static final String PROPERTY_SEMANTIC_NOTE = "NOTE";
	
	public static final String PROPERTY_SEMANTIC_MAILER = "MAILER";

	/**
	 * REV and VERSION are separate tokens with different strings.
	 */
	public static final String PROPERTY_SEMANTIC_REVISION = "REV";

	/**
	 * e.g. <i>engineer</i>
	 */
	public static final String PROPERTY_SEMANTIC_ROLE = "ROLE";

	public static final String PROPERTY_SEMANTIC_SOUND= "SOUND";

	public static final String PROPERTY_SEMANTIC_TITLE = "TITLE";

	public static final String PROPERTY_SEMANTIC_UID = "UID";

	/**
	 * The delimiters follow the vCard line form. An optional group prefix ends with ".", each
	 * parameter is introduced by ";", and ":" separates the name and parameters from the value.
	 */
	public static final String DELIMITER_VALUE = ":";
	public static final String DELIMITER_PARAMETER = ";";
	public static final String DELIMITER_GROUPING = ".";

	/**
	 * Default for the VALUE parameter. URL and CONTENT-ID are the other two values.
	 */
	public static final String PARAMETER_VALUELOCATION_DEFAULT = "INLINE";

	/**
	 * This equals PROPERTY_SEMANTIC_URL, so a bare "URL" string alone does not tell a parameter
	 * value from a property name.
	 */
	public static final String PARAMETER_VALUELOCATION_URL = "URL";
	public static final String PARAMETER_VALUELOCATION_CONTENT_ID = "CONTENT-ID";

	/**
	 * The default and PARAMETER_ENCODING_7BIT hold the same string, so an equals test treats them
	 * as one value.
	 */
	public static final String PARAMETER_ENCODING_DEFAULT = "7BIT";
	public static final String PARAMETER_ENCODING_7BIT = "7BIT";
	public static final String PARAMETER_ENCODING_8BIT = "8BIT";
	public static final String PARAMETER_ENCODING_QUOTED_PRINTABLE = "QUOTED-PRINTABLE";
	public static final String PARAMETER_ENCODING_BASE64 = "BASE64";

	/**
	 * WORK and HOME are defined once and aliased by the address and tel type constants, so editing
	 * these two changes every alias.
	 */
	public static final String PROPERTY_SEMANTIC_TYPE_WORK = "WORK";
	public static final String PROPERTY_SEMANTIC_TYPE_HOME = "HOME";

	public static final String PROPERTY_SEMANTIC_ADDRESS_TYPE_DOMESTIC = "DOM";
	public static final String PROPERTY_SEMANTIC_ADDRESS_TYPE_HOME = PROPERTY_SEMANTIC_TYPE_HOME;
	public static final String PROPERTY_SEMANTIC_ADDRESS_TYPE_INTERNATIONAL = "INTL";
	public static final String PROPERTY_SEMANTIC_ADDRESS_TYPE_PARCEL = "PARCEL";
	public static final String PROPERTY_SEMANTIC_ADDRESS_TYPE_POSTAL = "POSTAL";
	public static final String PROPERTY_SEMANTIC_ADDRESS_TYPE_WORK = PROPERTY_SEMANTIC_TYPE_WORK;

	/**
	 * INTERNET is kept apart from the other email types. Those keep mixed case as written
	 * (AppleLink, eWorld and others), so a case-sensitive match needs the same spelling.
	 */
	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_INTERNET = "INTERNET";

	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_X400 = "X400";
	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_AOL = "AOL";
	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_APPLELINK = "AppleLink";
	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_ATTMAIL = "ATTMail";
	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_CIS = "CIS";
	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_EWORLD = "eWorld";
	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_IBMMAIL = "IBMMail";
	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_MCIMAIL = "MCIMail";
	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_POWERSHARE = "POWERSHARE";
	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_PRODIGY = "PRODIGY";
	public static final String PROPERTY_SEMANTIC_EMAIL_TYPE_TLX = "TLX";

	public static final String PROPERTY_SEMANTIC_KEY_TYPE_X509 = "X509";
	public static final String PROPERTY_SEMANTIC_KEY_TYPE_PGP = "PGP";

	/**
	 * The photo and logo type lists carry the same fifteen strings but are separate constants, so
	 * editing one list leaves the other unchanged.
	 */
	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_GIF = "GIF";
	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_CGM = "CGM";
	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_WMF = "WMF";
	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_BMP = "BMP";
	public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_MET = "MET";
    public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_DIB = "DIB";
    public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_PICT = "PICT";
    public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_TIFF = "TIFF";
    public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_PS = "PS";
    public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_PDF = "PDF";
    public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_JPEG = "JPEG";
    public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_MPEG = "MPEG";
    public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_MPEG2 = "MPEG2";
    public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_AVI = "AVI";
    public static final String PROPERTY_SEMANTIC_PHOTO_TYPE_QTIME = "QTIME";
    public static final String PROPERTY_SEMANTIC_LOGO_TYPE_GIF = "GIF";
    public static final String PROPERTY_SEMANTIC_LOGO_TYPE_CGM = "CGM";
    public static final String PROPERTY_SEMANTIC_LOGO_TYPE_WMF = "WMF";
    public static final String PROPERTY_SEMANTIC_LOGO_TYPE_BMP = "BMP";
    public static final String PROPERTY_SEMANTIC_LOGO_TYPE_MET = "MET";
    public static final String PROPERTY_SEMANTIC_LOGO_TYPE_DIB = "DIB";
    public static final String PROPERTY_SEMANTIC_LOGO_TYPE_PICT = "PICT";
    public static final String PROPERTY_SEMANTIC_LOGO_TYPE_TIFF = "TIFF";
    public static final String PROPERTY_SEMANTIC_LOGO_TYPE_PS = "PS";
    public static final String PROPERTY_SEMANTIC_LOGO_TYPE_PDF = "PDF";
    public static final String PROPERTY_SEMANTIC_LOGO_TYPE_JPEG = "JPEG";
    public static final String PROPERTY_SEMANTIC_LOGO_TYPE_MPEG = "MPEG";
    public static final String PROPERTY_SEMANTIC_LOGO_TYPE_MPEG2 = "MPEG2";
    public static final String PROPERTY_SEMANTIC_LOGO_TYPE_AVI = "AVI";
    public static final String PROPERTY_SEMANTIC_LOGO_TYPE_QTIME = "QTIME";

	/**
	 * TYPE values for the SOUND property.
	 */
	public static final String PROPERTY_SEMANTIC_SOUND_TYPE_PCM = "PCM";
	public static final String PROPERTY_SEMANTIC_SOUND_TYPE_WAVE = "WAVE";
	public static final String PROPERTY_SEMANTIC_SOUND_TYPE_AIFF = "AIFF";

	/**
	 * Tel types. The last two reuse HOME and WORK from above, while the others are strings used
	 * only here.
	 */
	public static final String PROPERTY_SEMANTIC_TEL_TYPE_VOICE = "VOICE";
	public static final String PROPERTY_SEMANTIC_TEL_TYPE_FAX = "FAX";
	public static final String PROPERTY_SEMANTIC_TEL_TYPE_CELL = "CELL";
	public static final String PROPERTY_SEMANTIC_TEL_TYPE_VIDEO = "VIDEO";
	public static final String PROPERTY_SEMANTIC_TEL_TYPE_PAGER = "PAGER";
	public static final String PROPERTY_SEMANTIC_TEL_TYPE_BBS = "BBS";
	public static final String PROPERTY_SEMANTIC_TEL_TYPE_MODEM = "MODEM";
	public static final String PROPERTY_SEMANTIC_TEL_TYPE_CAR = "CAR";
	public static final String PROPERTY_SEMANTIC_TEL_TYPE_ISDN = "ISDN";
	public static final String PROPERTY_SEMANTIC_TEL_TYPE_MSG = "MSG";
	public static final String PROPERTY_SEMANTIC_TEL_TYPE_PREF = "PREF";
	public static final String PROPERTY_SEMANTIC_TEL_TYPE_HOME = PROPERTY_SEMANTIC_TYPE_HOME;
	public static final String PROPERTY_SEMANTIC_TEL_TYPE_WORK = PROPERTY_SEMANTIC_TYPE_WORK;

	/**
	 * Label types alias four address types, so they always equal them; HOME and WORK have no label
	 * alias.
	 */
	public static final String PROPERTY_SEMANTIC_LABEL_TYPE_DOMESTIC = PROPERTY_SEMANTIC_ADDRESS_TYPE_DOMESTIC;
	public static final String PROPERTY_SEMANTIC_LABEL_TYPE_INTERNATIONAL = PROPERTY_SEMANTIC_ADDRESS_TYPE_INTERNATIONAL;
	public static final String PROPERTY_SEMANTIC_LABEL_TYPE_POSTAL = PROPERTY_SEMANTIC_ADDRESS_TYPE_POSTAL;
	public static final String PROPERTY_SEMANTIC_LABEL_TYPE_PARCEL = PROPERTY_SEMANTIC_ADDRESS_TYPE_PARCEL;

    /**
     * The only all-lower-case value in the class, so comparisons against it must keep that case.
     */
    public static final String PROPERTY_SEMANTIC_SAP_EXTENSION_ACTION = "action";
	
	/**
	 * Default for the CHARSET parameter.
	 */
	public static final String PARAMETER_CHARSET_DEFAULT = "ASCII";
	
	/**
	 * Default for the LANGUAGE parameter, a language tag with a region part.
	 */
	public static final String PARAMETER_LANGUAGE_DEFAULT = "en-US";
}
