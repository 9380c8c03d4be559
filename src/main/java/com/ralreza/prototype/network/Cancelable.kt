/*
 * Gives the network package the net package's Cancelable under the same name.
 */
package com.ralreza.prototype.network

typealias Cancelable = com.ralreza.prototype.net.Cancelable
