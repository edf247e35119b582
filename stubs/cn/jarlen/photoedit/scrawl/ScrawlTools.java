// Stand-in for the outside photo-edit library's scrawl helper (cn.jarlen.photoedit.scrawl): the
// app only names the type.
package cn.jarlen.photoedit.scrawl;

public class ScrawlTools {
}
