package unnamed;

/**
 * How many times the ad with this clickId was shown since the impressions were last sent.
 */
public final class AdImpression {
    public int id;
    public int count;

    public AdImpression(int id, int count) {
        this.id = id;
        this.count = count;
    }
}
