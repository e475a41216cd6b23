// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package f1;

/** A media format: bitrate n in bit/s (-1 unknown), codecs o, container q and sample r MIME types. */
public final class x_2 {
    public final int n;
    public final String o;
    public final String q;
    public final String r;

    public x_2(int bitrate, String codecs, String containerMimeType, String sampleMimeType) {
        n = bitrate;
        o = codecs;
        q = containerMimeType;
        r = sampleMimeType;
    }

    @Override
    public String toString() {
        return "Format(" + q + ", " + r + ", " + o + ", " + n + ")";
    }
}
