/*
 * Creates a set of form-field keys once, during class initialization, by calling
 * KeyMapHolder.create with each key name in a fixed order. Only the password, email address and
 * phone number keys are kept in fields, and the results of the other calls are discarded. INSTANCE
 * is the single shared object of this class.
 */
package unnamed;

public final class FormFieldKeys {

    public static final FormFieldKeys INSTANCE = new FormFieldKeys();
    /**
     * The three stored keys are final and are assigned exactly once, inside the static block
     * below.
     */
    public static final FieldKey passwordKey;
    public static final FieldKey emailAddressKey;
    public static final FieldKey phoneNumberKey;

    static {
        // The first access to any static field of this class runs every create call in this block,
        // in the order written, before that field's value is returned.
        KeyMapHolder.create("username");
        passwordKey = KeyMapHolder.create("password");
        emailAddressKey = KeyMapHolder.create("emailAddress");
        KeyMapHolder.create("newUsername");
        KeyMapHolder.create("newPassword");
        KeyMapHolder.create("postalAddress");
        KeyMapHolder.create("postalCode");
        KeyMapHolder.create("creditCardNumber");
        KeyMapHolder.create("creditCardSecurityCode");
        KeyMapHolder.create("creditCardExpirationDate");
        KeyMapHolder.create("creditCardExpirationMonth");
        KeyMapHolder.create("creditCardExpirationYear");
        KeyMapHolder.create("creditCardExpirationDay");
        KeyMapHolder.create("addressCountry");
        KeyMapHolder.create("addressRegion");
        KeyMapHolder.create("addressLocality");
        KeyMapHolder.create("streetAddress");
        KeyMapHolder.create("extendedAddress");
        KeyMapHolder.create("extendedPostalCode");
        KeyMapHolder.create("personName");
        KeyMapHolder.create("personGivenName");
        KeyMapHolder.create("personFamilyName");
        KeyMapHolder.create("personMiddleName");
        KeyMapHolder.create("personMiddleInitial");
        KeyMapHolder.create("personNamePrefix");
        KeyMapHolder.create("personNameSuffix");
        phoneNumberKey = KeyMapHolder.create("phoneNumber");
        KeyMapHolder.create("phoneNumberDevice");
        KeyMapHolder.create("phoneCountryCode");
        KeyMapHolder.create("phoneNational");
        KeyMapHolder.create("gender");
        KeyMapHolder.create("birthDateFull");
        KeyMapHolder.create("birthDateDay");
        KeyMapHolder.create("birthDateMonth");
        KeyMapHolder.create("birthDateYear");
        KeyMapHolder.create("smsOTPCode");
    }
}
