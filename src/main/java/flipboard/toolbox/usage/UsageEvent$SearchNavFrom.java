/*
 * Two values naming where a search was opened from.
 */
package flipboard.toolbox.usage;

public enum UsageEvent$SearchNavFrom {

    topic_picker,
    main_search,
}
