package choices;

/**
 * A labelled value offered in a choice list.
 */
public final class ChoiceItem {
    public final String label;
    public final int value;

    public ChoiceItem(String label, int value) {
        this.label = label;
        this.value = value;
    }
}
