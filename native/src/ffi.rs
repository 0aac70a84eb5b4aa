//! The C ABI the Kotlin bindings expect: RustBuffer, call status, futures and the big-endian
//! serialization inside buffers.

use std::panic::{catch_unwind, AssertUnwindSafe};
use std::sync::{Arc, Mutex};

#[repr(C)]
pub struct RustBuffer {
    pub capacity: u64,
    pub len: u64,
    pub data: *mut u8,
}

impl RustBuffer {
    pub const EMPTY: RustBuffer = RustBuffer { capacity: 0, len: 0, data: std::ptr::null_mut() };

    /// Hands bytes to Kotlin; the data pointer is never null.
    pub fn from_vec(mut v: Vec<u8>) -> RustBuffer {
        v.reserve_exact(1);
        let mut v = std::mem::ManuallyDrop::new(v);
        RustBuffer { capacity: v.capacity() as u64, len: v.len() as u64, data: v.as_mut_ptr() }
    }

    /// Takes back a buffer this library allocated.
    pub fn into_vec(self) -> Vec<u8> {
        if self.data.is_null() {
            return Vec::new();
        }
        unsafe { Vec::from_raw_parts(self.data, self.len as usize, self.capacity as usize) }
    }
}

#[repr(C)]
pub struct ForeignBytes {
    pub len: i32,
    pub data: *const u8,
}

#[repr(C)]
pub struct RustCallStatus {
    pub code: i8,
    pub error_buf: RustBuffer,
}

const CALL_ERROR: i8 = 1;
const CALL_PANIC: i8 = 2;
const CALL_CANCELLED: i8 = 3;

fn panic_message(p: Box<dyn std::any::Any + Send>) -> String {
    p.downcast_ref::<&str>().map(|s| s.to_string())
        .or_else(|| p.downcast_ref::<String>().cloned())
        .unwrap_or_else(|| "panic".into())
}

fn set_status(st: *mut RustCallStatus, code: i8, buf: Vec<u8>) {
    if let Some(st) = unsafe { st.as_mut() } {
        st.code = code;
        st.error_buf = RustBuffer::from_vec(buf);
    }
}

/// Runs a synchronous export; a panic becomes status 2 with its message.
pub fn call<R: Default>(st: *mut RustCallStatus, f: impl FnOnce() -> R) -> R {
    match catch_unwind(AssertUnwindSafe(f)) {
        Ok(r) => r,
        Err(p) => {
            set_status(st, CALL_PANIC, panic_message(p).into_bytes());
            R::default()
        }
    }
}

/// DictateError::Failed(msg) as the bindings read it.
fn error_buf(msg: &str) -> Vec<u8> {
    let mut w = W::default();
    w.i32(1);
    w.str(msg);
    w.0
}

// ---- Futures ----

pub type ContinuationCallback = extern "C" fn(u64, i8);

pub enum Out {
    Buf(RustBuffer),
    #[allow(dead_code)] // the u64 family is exported; no async export returns a u64 yet
    U64(u64),
    Void,
}

enum Done {
    Ok(Out),
    Failed(String),
    Panic(String),
}

#[derive(Default)]
struct State {
    done: Option<Done>,
    waker: Option<(ContinuationCallback, u64)>,
    cancelled: bool,
}

impl Drop for State {
    fn drop(&mut self) {
        if let Some(Done::Ok(Out::Buf(b))) = self.done.take() {
            drop(b.into_vec());
        }
    }
}

#[derive(Default)]
pub struct Future(Mutex<State>);

unsafe impl Send for Future {}
unsafe impl Sync for Future {}

impl Future {
    /// A new future and the handle Kotlin holds (one reference, released by free).
    pub fn new() -> (Arc<Future>, u64) {
        let f = Arc::new(Future::default());
        let handle = Arc::into_raw(f.clone()) as u64;
        (f, handle)
    }

    fn settle(&self, d: Done) {
        let waker = {
            let mut s = self.0.lock().unwrap();
            if s.done.is_none() && !s.cancelled {
                s.done = Some(d);
            } else if let Done::Ok(Out::Buf(b)) = d {
                drop(b.into_vec());
            }
            s.waker.take()
        };
        if let Some((cb, data)) = waker {
            cb(data, 0);
        }
    }

    pub fn finish(&self, r: Result<Out, String>) {
        self.settle(match r {
            Ok(o) => Done::Ok(o),
            Err(m) => Done::Failed(m),
        });
    }
}

/// Runs `work` on its own thread and returns the handle of the future it completes.
pub fn spawn(work: impl FnOnce() -> Result<Out, String> + Send + 'static) -> u64 {
    let (f, handle) = Future::new();
    std::thread::spawn(move || {
        let d = match catch_unwind(AssertUnwindSafe(work)) {
            Ok(Ok(o)) => Done::Ok(o),
            Ok(Err(m)) => Done::Failed(m),
            Err(p) => Done::Panic(panic_message(p)),
        };
        f.settle(d);
    });
    handle
}

fn future<'a>(handle: u64) -> &'a Future {
    unsafe { &*(handle as *const Future) }
}

pub fn poll(handle: u64, cb: ContinuationCallback, data: u64) {
    let ready = {
        let mut s = future(handle).0.lock().unwrap();
        if s.done.is_some() || s.cancelled {
            true
        } else {
            s.waker = Some((cb, data));
            false
        }
    };
    if ready {
        cb(data, 0);
    }
}

pub fn cancel(handle: u64) {
    let waker = {
        let mut s = future(handle).0.lock().unwrap();
        s.cancelled = true;
        s.waker.take()
    };
    if let Some((cb, data)) = waker {
        cb(data, 0);
    }
}

pub fn free(handle: u64) {
    drop(unsafe { Arc::from_raw(handle as *const Future) });
}

pub fn complete(handle: u64, st: *mut RustCallStatus) -> Option<Out> {
    let done = future(handle).0.lock().unwrap().done.take();
    match done {
        Some(Done::Ok(o)) => return Some(o),
        Some(Done::Failed(m)) => set_status(st, CALL_ERROR, error_buf(&m)),
        Some(Done::Panic(m)) => set_status(st, CALL_PANIC, m.into_bytes()),
        None => set_status(st, CALL_CANCELLED, Vec::new()),
    }
    None
}

// ---- Serialization (big-endian) ----

pub struct R {
    b: Vec<u8>,
    p: usize,
}

impl R {
    pub fn new(buf: RustBuffer) -> R {
        R { b: buf.into_vec(), p: 0 }
    }
    fn take(&mut self, n: usize) -> &[u8] {
        let s = &self.b[self.p..self.p + n];
        self.p += n;
        s
    }
    pub fn i8(&mut self) -> i8 {
        self.take(1)[0] as i8
    }
    pub fn bool(&mut self) -> bool {
        self.i8() != 0
    }
    pub fn i32(&mut self) -> i32 {
        i32::from_be_bytes(self.take(4).try_into().unwrap())
    }
    pub fn i64(&mut self) -> i64 {
        i64::from_be_bytes(self.take(8).try_into().unwrap())
    }
    pub fn bytes(&mut self) -> Vec<u8> {
        let n = self.i32() as usize;
        self.take(n).to_vec()
    }
    pub fn str(&mut self) -> String {
        String::from_utf8_lossy(&self.bytes()).into_owned()
    }
    pub fn opt<T>(&mut self, f: impl FnOnce(&mut R) -> T) -> Option<T> {
        if self.bool() { Some(f(self)) } else { None }
    }
    pub fn seq<T>(&mut self, mut f: impl FnMut(&mut R) -> T) -> Vec<T> {
        let n = self.i32();
        (0..n).map(|_| f(self)).collect()
    }
    pub fn strs(&mut self) -> Vec<String> {
        self.seq(|r| r.str())
    }
}

/// A top-level String argument: raw UTF-8, its length is the buffer's.
pub fn string(buf: RustBuffer) -> String {
    String::from_utf8_lossy(&buf.into_vec()).into_owned()
}

#[derive(Default)]
pub struct W(pub Vec<u8>);

impl W {
    pub fn bool(&mut self, v: bool) {
        self.0.push(v as u8);
    }
    pub fn i32(&mut self, v: i32) {
        self.0.extend_from_slice(&v.to_be_bytes());
    }
    pub fn i64(&mut self, v: i64) {
        self.0.extend_from_slice(&v.to_be_bytes());
    }
    pub fn u64(&mut self, v: u64) {
        self.0.extend_from_slice(&v.to_be_bytes());
    }
    pub fn str(&mut self, v: &str) {
        self.i32(v.len() as i32);
        self.0.extend_from_slice(v.as_bytes());
    }
    pub fn opt<T>(&mut self, v: Option<T>, f: impl FnOnce(&mut W, T)) {
        self.bool(v.is_some());
        if let Some(v) = v {
            f(self, v);
        }
    }
    pub fn opt_str(&mut self, v: Option<&str>) {
        self.opt(v, |w, s| w.str(s));
    }
    pub fn strs(&mut self, v: &[String]) {
        self.i32(v.len() as i32);
        v.iter().for_each(|s| self.str(s));
    }
    pub fn buf(self) -> RustBuffer {
        RustBuffer::from_vec(self.0)
    }
}

// ---- Buffer and future exports ----

#[no_mangle]
pub extern "C" fn ffi_dictate_mobile_uniffi_contract_version() -> u32 {
    29
}

#[no_mangle]
pub extern "C" fn ffi_dictate_mobile_rustbuffer_alloc(size: u64, st: *mut RustCallStatus) -> RustBuffer {
    call(st, || RustBuffer::from_vec(vec![0; size as usize]))
}

#[no_mangle]
pub extern "C" fn ffi_dictate_mobile_rustbuffer_from_bytes(b: ForeignBytes, st: *mut RustCallStatus) -> RustBuffer {
    call(st, || {
        let bytes = if b.data.is_null() { &[][..] } else { unsafe { std::slice::from_raw_parts(b.data, b.len as usize) } };
        RustBuffer::from_vec(bytes.to_vec())
    })
}

#[no_mangle]
pub extern "C" fn ffi_dictate_mobile_rustbuffer_free(buf: RustBuffer, st: *mut RustCallStatus) {
    call(st, || drop(buf.into_vec()))
}

#[no_mangle]
pub extern "C" fn ffi_dictate_mobile_rustbuffer_reserve(buf: RustBuffer, additional: u64, st: *mut RustCallStatus) -> RustBuffer {
    call(st, || {
        let mut v = buf.into_vec();
        v.reserve(additional as usize);
        RustBuffer::from_vec(v)
    })
}

impl Default for RustBuffer {
    fn default() -> Self {
        RustBuffer::EMPTY
    }
}

macro_rules! future_family {
    ($poll:ident, $cancel:ident, $free:ident, $complete:ident, $ty:ty, $pat:pat => $val:expr, $default:expr) => {
        #[no_mangle]
        pub extern "C" fn $poll(handle: u64, cb: ContinuationCallback, data: u64) {
            poll(handle, cb, data)
        }
        #[no_mangle]
        pub extern "C" fn $cancel(handle: u64) {
            cancel(handle)
        }
        #[no_mangle]
        pub extern "C" fn $free(handle: u64) {
            free(handle)
        }
        #[no_mangle]
        pub extern "C" fn $complete(handle: u64, st: *mut RustCallStatus) -> $ty {
            match complete(handle, st) {
                Some($pat) => $val,
                Some(_) => {
                    set_status(st, CALL_PANIC, b"future result of the wrong type".to_vec());
                    $default
                }
                None => $default,
            }
        }
    };
}

future_family!(ffi_dictate_mobile_rust_future_poll_rust_buffer, ffi_dictate_mobile_rust_future_cancel_rust_buffer,
    ffi_dictate_mobile_rust_future_free_rust_buffer, ffi_dictate_mobile_rust_future_complete_rust_buffer,
    RustBuffer, Out::Buf(b) => b, RustBuffer::EMPTY);
future_family!(ffi_dictate_mobile_rust_future_poll_u64, ffi_dictate_mobile_rust_future_cancel_u64,
    ffi_dictate_mobile_rust_future_free_u64, ffi_dictate_mobile_rust_future_complete_u64,
    u64, Out::U64(v) => v, 0);
future_family!(ffi_dictate_mobile_rust_future_poll_void, ffi_dictate_mobile_rust_future_cancel_void,
    ffi_dictate_mobile_rust_future_free_void, ffi_dictate_mobile_rust_future_complete_void,
    (), Out::Void => (), ());
