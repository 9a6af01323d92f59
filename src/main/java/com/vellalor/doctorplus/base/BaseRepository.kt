package com.vellalor.doctorplus.base

/**
 * What every repository extends; each holds its own calls to the clinic's server.
 */
abstract class BaseRepository
