package com.valtano.transform.rep.idocs;

import java.util.Map;

/**
 * How to reach the SAP system that describes IDoc types: host, system number, client, user,
 * password, language and free connection options.
 */
public interface SapIDocsMetaConnectionParms
{
    String DEFAULT_SAP_USER     = "";
    String DEFAULT_SAP_PASSWORD = "";
    String DEFAULT_SAP_HOST     = "";

    SapIDocsMetaConnectionParms setSapClient(String sapClient);

    SapIDocsMetaConnectionParms setSapUser(String sapUser);

    SapIDocsMetaConnectionParms setSapPassword(String sapPassword);

    SapIDocsMetaConnectionParms setSapLanguage(String sapLanguage);

    SapIDocsMetaConnectionParms setSapHost(String sapHost);

    SapIDocsMetaConnectionParms setSapSysnr(String sapSysnr);

    SapIDocsMetaConnectionParms setSapOptionConnectionProperties(Map<String, String> properties);

    String getSapClient();

    String getSapUser();

    String getSapPassword();

    String getSapLanguage();

    String getSapHost();

    String getSapSysnr();

    /** The free options (null when none). */
    Map<String, String> getSapOptionConnectionProperties();

    /** Sets every value of connProps from this one. */
    void copyTo(SapIDocsMetaConnectionParms connProps);
}
