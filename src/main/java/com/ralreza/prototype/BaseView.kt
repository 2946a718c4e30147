/*
 * Marker interface for views; it declares no members, only a contravariant type parameter.
 */
package com.ralreza.prototype

interface BaseView<in T>
