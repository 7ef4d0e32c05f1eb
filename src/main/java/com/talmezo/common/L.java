/*
 * Holds one process-wide UI language and translates a small set of fixed message keys into it.
 * setLanguage normalizes a language name or code to one of seven two-letter codes, and getText
 * picks the matching per-language table. Keys match case-insensitively, and a key no table knows
 * is logged and returned unchanged. For example, setLanguage("deutsch") stores "de", and then
 * getText("PurchaseFailedError") returns "Kaufantrag fehlgeschlagen. Fehler: ".
 */
package com.talmezo.common;

public class L {
    /**
     * Fixed English strings that do not pass through getText, so they are not translated.
     */
    public static final String COULD_NOT_HANDLE = "Could not handle purchase response from server. Error: No purchase observer.";
    public static final String COULD_NOT_HANDLE_SHORTER = "Could not handle purchase response from server.";
    /**
     * Always one of en, fr, es, de, fi, it or pt once setLanguage has returned normally; it starts
     * as "en".
     */
    static String mLanguage = "en";
    
    public static String getLanguage() {
        return mLanguage;
    }
    
    /**
     * Matching is case-sensitive: "French" is not recognized and falls back to "en", while both
     * "french" and "fr" map to "fr". lang must not be null, since equals is called on it.
     */
    public static void setLanguage(String lang) {
        mLanguage = lang;
        
        // Each branch accepts either the lowercase full name or the two-letter code.
        if( mLanguage.equals("french") || mLanguage.equals("fr") ) {
            mLanguage = "fr";
        }
        else if( mLanguage.equals("spanish") || mLanguage.equals("es") ) {
            mLanguage = "es";
        }
        else if( mLanguage.equals("english") || mLanguage.equals("en") ) {
            mLanguage = "en";
        }
        else if( mLanguage.equals("deutsch") || mLanguage.equals("de") ) {
            mLanguage = "de";
        }
        else if( mLanguage.equals("finnish") || mLanguage.equals("fi") ) {
            mLanguage = "fi";
        }
        else if( mLanguage.equals("italian") || mLanguage.equals("it") ) {
            mLanguage = "it";
        }
        else if( mLanguage.equals("portuguese") || mLanguage.equals("pt") ) {
            mLanguage = "pt";
        }
        else {
            // Unsupported input is logged with the original argument, not the replaced value.
            mLanguage = "en"; //default for any unsupported lang
            System.out.println("got unsupported language in java: " + lang);
        }
    }
    
    /**
     * Dispatches on the stored code; the final else keeps the English table as the result for any
     * code not listed, though setLanguage only produces listed codes. text must not be null,
     * because each table calls equalsIgnoreCase on it.
     */
    public static String getText(String text) {
        if( mLanguage.equals("en") ) {
            return getTextEnglish(text);
        }
        else if( mLanguage.equals("fr") ) {
            return getTextFrench(text);
        }
        else if( mLanguage.equals("es") ) {
            return getTextSpanish(text);
        }
        else if( mLanguage.equals("de") ) {
            return getTextDeutsch(text);
        }
        else if( mLanguage.equals("fi") ) {
            return getTextFinnish(text);
        }
        else if( mLanguage.equals("it") ) {
            return getTextItalian(text);
        }
        else if( mLanguage.equals("pt") ) {
            return getTextPortuguese(text);
        }
        else {
            // Reached only if mLanguage holds an unlisted code.
            return getTextEnglish(text);
        }            
    }
    
    /**
     * Every language table handles the same five keys in the same order, so a new key must be
     * added to each table or that language returns the raw key.
     */
    private static String getTextSpanish(String text) {
        // equalsIgnoreCase lets callers pass keys in any case, e.g. "FailedToConnectGoogle".
        if( text.equalsIgnoreCase("failedtoconnectgoogle") ) {
            text = "Error al conectarse a Google Play.";
        }
        else if( text.equalsIgnoreCase("purchasefailederror") ) {
            // Strings ending in "Error: " keep a trailing space, so any text concatenated after
            // them stays separated.
            text = "Error al solicitar la compra. Error: ";
        }
        else if( text.equalsIgnoreCase("purchasefailednoerror") ) {
            text = "Error al solicitar la compra.";
        }
        else if( text.equalsIgnoreCase("restorefailedgoogle") ) {
            text = "Error al solicitar restaurar las transacciones. Error: ";
        }
        else if( text.equalsIgnoreCase("inappnotsupported") ) {
            // Unlike the other languages, this text has no embedded line breaks.
            text = "Lo sentimos, su dispositivo o país no admite actualmente la facturación desde la aplicación.";
        }
        else {
            // Unknown keys are logged and fall through to return the key itself unchanged.
            System.out.println("TRYING TO FETCH UNKNOWN TEXT SP: " + text);
        }
        return text;
    }    
 
    private static String getTextFrench(String text) {
        if( text.equalsIgnoreCase("failedtoconnectgoogle") ) {
            text = "Echec de la connexion à Google Play.";
        }
        else if( text.equalsIgnoreCase("purchasefailederror") ) {
            text = "La demande d'achat a échoué. Erreur: ";
        }
        else if( text.equalsIgnoreCase("purchasefailednoerror") ) {
            text = "La demande d'achat a échoué.";
        }
        else if( text.equalsIgnoreCase("restorefailedgoogle") ) {
            text = "Restaurer la demande de transaction a échoué.  Error: ";
        }
        else if( text.equalsIgnoreCase("inappnotsupported") ) {
            // Embedded \n characters split the text over several lines wherever it is shown.
            text = "Désolé, votre appareil\nou votre pays, actuellement\nne supporte pas\nla facturation depuis l'application.";
        }
        else {
            System.out.println("TRYING TO FETCH UNKNOWN TEXT FR: " + text);
        }
        return text;
    }
    
    private static String getTextEnglish(String text) {
        if( text.equalsIgnoreCase("failedtoconnectgoogle") ) {
            text = "Failed to connect to Google Play.";
        }
        else if( text.equalsIgnoreCase("purchasefailederror") ) {
            text = "Purchase request failed. Error: ";
        }
        else if( text.equalsIgnoreCase("purchasefailednoerror") ) {
            text = "Purchase request failed.";
        }
        else if( text.equalsIgnoreCase("restorefailedgoogle") ) {
            text = "Restore transactions request failed. Error: ";
        }
        else if( text.equalsIgnoreCase("inappnotsupported") ) {
            // Four lines, split by \n; the other tables split this key in the same way, except
            // Spanish.
            text = "Sorry, your device\nor country does\nnot currently support\nin-app billing.";
        }
        else {
            System.out.println("TRYING TO FETCH UNKNOWN TEXT EN: " + text);
        }
        return text;
    }
    
    private static String getTextDeutsch(String text) {
        if( text.equalsIgnoreCase("failedtoconnectgoogle") ) {
            text = "Verbindung zu Google Play konnte nicht hergestellt werden.";
        }
        else if( text.equalsIgnoreCase("purchasefailederror") ) {
            text = "Kaufantrag fehlgeschlagen. Fehler: ";
        }
        else if( text.equalsIgnoreCase("purchasefailednoerror") ) {
            text = "Kaufantrag fehlgeschlagen.";
        }
        else if( text.equalsIgnoreCase("restorefailedgoogle") ) {
            text = "Wiederherstellung der Transaktionsanfrage fehlgeschlagen. Fehler: ";
        }
        else if( text.equalsIgnoreCase("inappnotsupported") ) {
            text = "Sorry, für dein Gerät\noder dein Land werden\nderzeit keine\nIn-App-Rechnungsstellungen unterstützt.";
        }
        else {
            System.out.println("TRYING TO FETCH UNKNOWN TEXT DE: " + text);
        }
        return text;
    }    
    
    private static String getTextFinnish(String text) {
        if( text.equalsIgnoreCase("failedtoconnectgoogle") ) {
            text = "Yhdistäminen Google Play kauppaan epäonnistui.";
        }
        else if( text.equalsIgnoreCase("purchasefailederror") ) {
            text = "Ostopyyntö epäonnistui. Virhe: ";
        }
        else if( text.equalsIgnoreCase("purchasefailednoerror") ) {
            text = "Ostopyyntö epäonnistui.";
        }
        else if( text.equalsIgnoreCase("restorefailedgoogle") ) {
            text = "Ostosten uudelleenhaku epäonnistui. Virhe: ";
        }
        else if( text.equalsIgnoreCase("inappnotsupported") ) {
            text = "Pahoittelut, mutta laitteesi\ntai maasi ei\ntällä hetkellä tue\npelin sisäisiä ostoja.";
        }
        else {
            System.out.println("TRYING TO FETCH UNKNOWN TEXT FI: " + text);
        }
        return text;
    }    
    
    private static String getTextItalian(String text) {
        if( text.equalsIgnoreCase("failedtoconnectgoogle") ) {
            text = "Impossibile connettersi a Google Play.";
        }
        else if( text.equalsIgnoreCase("purchasefailederror") ) {
            text = "Richiesta di acquisto non riuscita. Errore: ";
        }
        else if( text.equalsIgnoreCase("purchasefailednoerror") ) {
            text = "Richiesta di acquisto non riuscita.";
        }
        else if( text.equalsIgnoreCase("restorefailedgoogle") ) {
            text = "Richiesta di ripristino transazioni non riuscita. Errore: ";
        }
        else if( text.equalsIgnoreCase("inappnotsupported") ) {
            // The line breaks here sit next to spaces, so some lines begin or end with a space.
            text = "Siamo spiacenti, il dispositivo \n o il paese \nnon supporta al momento \nla fatturazione in app.";
        }
        else {
            System.out.println("TRYING TO FETCH UNKNOWN TEXT IT: " + text);
        }
        return text;
    }    
    
    private static String getTextPortuguese(String text) {
        if( text.equalsIgnoreCase("failedtoconnectgoogle") ) {
            text = "Falha ao conectar ao Google Play.";
        }
        else if( text.equalsIgnoreCase("purchasefailederror") ) {
            text = "Pedido de compra falhou. Erro: ";
        }
        else if( text.equalsIgnoreCase("purchasefailednoerror") ) {
            text = "Pedido de compra falhou.";
        }
        else if( text.equalsIgnoreCase("restorefailedgoogle") ) {
            text = "Pedido para restaurar transações falhou. Erro: ";
        }
        else if( text.equalsIgnoreCase("inappnotsupported") ) {
            // Returned as is; like every table, it only replaces text on a match and otherwise
            // returns the argument.
            text = "Desculpe, seu dispositivo\nou país\nnão tem suporte\na In-App Billing.";
        }
        else {
            System.out.println("TRYING TO FETCH UNKNOWN TEXT PT: " + text);
        }
        return text;
    }    
}
