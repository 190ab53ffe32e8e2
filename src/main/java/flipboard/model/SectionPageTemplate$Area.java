package flipboard.model;

public class SectionPageTemplate$Area {
}
