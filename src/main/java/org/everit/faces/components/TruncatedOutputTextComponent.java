package org.everit.faces.components;

import javax.el.ValueExpression;
import javax.faces.component.UINamingContainer;

import org.everit.serviceutil.api.exception.Param;
import org.everit.util.core.validation.ErrorCode;
import org.everit.util.core.validation.ValidationException;

/**
 * Composite component that enables truncating a string so that the resulting number of remaining characters is limited
 * to the value given by {@code displayedCharactes}.
 */
public class TruncatedOutputTextComponent extends UINamingContainer {

    /**
     * Possible input attributes (parameters).
     */
    private static enum AttributeKeys {
        value, // string to truncate
        displayedCharacters, // number of characters to display (before the replacemet string)
        truncatePos, // position where to place the replacement string
        replacement // string to insert where the truncated part of the string was removed
    }

    /**
     * All stateful fields of the component.
     */
    private static enum StatefulKeys {
        /**
         * Kept in the state helper so the computed text is saved and restored with the component
         * state.
         */
        truncatedText
    }

    /**
     * Possible values for the truncatePos attribute.
     */
    private static enum TruncatePos {
        /**
         * Insert replacement string at the middle of the string.
         */
        middle,
        /**
         * Insert replacement string to the end of the string.
         */
        end
    }

    /**
     * Returns generic attribute either retrieved from ValueExpression or directly from the Map.
     *
     * @param key
     *            the String key with which the attribute is associated from the attribute Map or ValueExpression.
     * @return the of attribute by passing the String key passed in to either the attribute Map or the ValueExpression.
     */
    private Object getCompositeAttribute(String key) {
        // An attribute may hold a ValueExpression, which is evaluated on each call.
        Object value = getAttributes().get(key);
        if (value instanceof ValueExpression) {
            ValueExpression valueExpression = (ValueExpression) getAttributes().get(key);
            value = valueExpression.getValue(getFacesContext().getELContext());
        }
        return value;
    }

    /**
     * Returns with the value of the composite component attribute displayedCharacters. It is the number of the kept
     * characters of the string.
     *
     * @return Returns with the value of the composite component attribute displayedCharacters.
     */
    private Integer getDisplayedCharacters() {
        return (Integer) getCompositeAttribute(AttributeKeys.displayedCharacters.toString());
    }

    /**
     * Returns with the value of the composite component attribute replacement. It is the string that is inserted after
     * cutting.
     *
     * @return Returns with the value of the composite component attribute replacement.
     */
    private String getReplacement() {
        return (String) getCompositeAttribute(AttributeKeys.replacement.toString());
    }

    /**
     * Returns with the truncated text of the component.
     *
     * @return Returns with the truncated text of the component.
     */
    public String getTruncatedText() {
        return (String) getStateHelper().get(StatefulKeys.truncatedText.toString());
    }

    /**
     * Returns the value of the composite component attribute truncatePos. A string describing where truncation happens:
     * at the middle or at the end of the string. Possible values are: middle, end.
     *
     * @return Returns with the value of the composite component attribute truncatePos.
     */
    private String getTruncatePos() {
        return (String) getCompositeAttribute(AttributeKeys.truncatePos.toString());
    }

    /**
     * Returns the value of the composite component attribute value. The string that is to be truncated.
     *
     * @return Returns with the value of the composite component attribute value.
     */
    private String getValue() {
        return (String) getCompositeAttribute(AttributeKeys.value.toString());
    }

    /**
     * Initializes the truncated text of the component.
     */
    public void initTruncatedText() {
        String truncatePos = getTruncatePos();
        // Validated first, so an unsupported position throws even when no truncation would be
        // needed.
        validateTruncatePos(truncatePos);

        String stringToTruncate = getValue();
        // Unboxing throws a NullPointerException when displayedCharacters is not set. A
        // non-Integer value fails the cast.
        int displayedCharacters = getDisplayedCharacters();
        int originalLength = stringToTruncate.length();
        // Text that already fits is kept as is, without the replacement string.
        if (displayedCharacters >= originalLength) {
            setTruncatedText(stringToTruncate);
            return;
        }

        String replacement = getReplacement();

        String truncatedText = stringToTruncate;
        if (truncatePos.equals(TruncatePos.middle.toString())) {
            // The left part takes the extra character when the count is odd. Example: 12345678
            // with 5 displayed keeps 123 and 78, giving 123...78 when the replacement is "...".
            int truncStartIndex = (displayedCharacters / 2) + (displayedCharacters % 2);
            int truncEndIndex = originalLength - (displayedCharacters / 2);
            String left = stringToTruncate.substring(0, truncStartIndex);
            String right = stringToTruncate.substring(truncEndIndex, originalLength);
            // Trimming the parts can leave fewer than displayedCharacters characters. The
            // replacement is neither counted nor trimmed, and a null replacement is inserted as
            // the text null.
            truncatedText = left.trim() + replacement + right.trim();
        } else { // it has be TruncatePos.end
            // Example: "Hello world" with 6 displayed and the replacement "..." gives Hello...
            // after the trailing space is trimmed.
            String left = stringToTruncate.substring(0, displayedCharacters);
            truncatedText = left.trim() + replacement;
        }
        setTruncatedText(truncatedText);
    }

    /**
     * Sets the truncated text of the component.
     *
     * @param truncatedText
     *            is the truncated text of the component.
     */
    private void setTruncatedText(String truncatedText) {
        getStateHelper().put(StatefulKeys.truncatedText.toString(), truncatedText);
    }

    /**
     * Validates truncPos parameter. Throws ValidationException if parameter has an unsupported value.
     *
     * @param truncatePos
     * @throws ValidationException
     *             when truncatePos does not contain a supported value.
     */
    private void validateTruncatePos(String truncatePos) {
        // Matching is exact and case sensitive. A null position matches nothing and is rejected.
        for (TruncatePos pos : TruncatePos.values()) {
            if (pos.name().equals(truncatePos)) {
                return;
            }
        }

        throw new ValidationException(ErrorCode.UNSUPPORTED_VALUE, new Param[] { new Param(truncatePos) });
    }
}
