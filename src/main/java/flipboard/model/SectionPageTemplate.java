package flipboard.model;

public class SectionPageTemplate {
}
