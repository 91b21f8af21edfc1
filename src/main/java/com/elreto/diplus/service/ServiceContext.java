/*
 * Declares no members, so any class can implement it without adding code.
 */
package com.elreto.diplus.service;

public interface ServiceContext {
}
