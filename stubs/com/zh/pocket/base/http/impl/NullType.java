// Stands in for the pocket SDK's com.zh.pocket.base.http.impl.NullType.
package com.zh.pocket.base.http.impl;

/** The data type of an answer that carries no data: ApiFactory gives null for it. */
public final class NullType {
}
