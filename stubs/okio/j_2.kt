// The buffered source SourceBuffer holds is okio's own.
package okio

typealias j_2 = BufferedSource
