/*
 * Subclass of UCropActivity that adds nothing to the library's crop screen.
 */
package com.meltatec.school.activity

import com.yalantis.ucrop.UCropActivity

class MyUCropActivity : UCropActivity()
